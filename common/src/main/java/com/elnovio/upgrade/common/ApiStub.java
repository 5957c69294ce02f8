/*
 * Loads every file under the api-stub classpath folder as path and byte-array entries, whether
 * that folder is a directory or sits inside a jar. getApiStubData checks the resource URL's
 * protocol and sends it to a folder walker or a jar scanner, and both apply the given
 * DataPredicate. In the jar case each testCondition.js script is evaluated first, and any
 * directory whose condition fails is left out of a second pass over the jar.
 */
package com.elnovio.upgrade.common;

import com.elnovio.upgrade.common.data.DataPredicate;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ApiStub
{

    public static final String API_STUB_FOLDER = "api-stub";

    public static List<Entry> getApiStubData(DataPredicate dataPredicate) throws IOException {
        URL url = ApiStub.class.getResource("/" + API_STUB_FOLDER);
        try {
            // A "jar" protocol means the stubs are packaged; otherwise the URL is turned into a
            // File, which expects a file: URL.
            return "jar".equals(url.getProtocol()) ?
                    readDataFromJar(new File(findResourceJar(url)), dataPredicate) :
                    readDataFromFolder(new File(url.toURI()), dataPredicate);
        } catch (URISyntaxException e) {
            throw new IOException("Failed to read api-stubs", e);
        }
    }

    private static String findResourceJar(URL url) throws IOException {
        // For a jar: URL the connection is a JarURLConnection, and its JarFile name is the
        // filesystem path of the enclosing archive.
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        return connection.getJarFile().getName();
    }

    private static List<Entry> readDataFromFolder(File apiStubFolder, DataPredicate predicate) throws IOException {
        List<Entry> result = new ArrayList<Entry>();
        // Each data root chosen by findDataRoots for the predicate contributes all its files,
        // keyed by their path relative to that root.
        for (File root : UpgradeCommonFileUtil.findDataRoots(apiStubFolder, "", predicate)) {
            Set<String> originalTestDataPaths = UpgradeCommonFileUtil.scanRelativePaths(root, UpgradeCommonFileUtil.all());
            for (String relativePath : originalTestDataPaths) {
                File dataFile = new File(root, relativePath);
                result.add(new Entry(relativePath, UpgradeCommonFileUtil.readFile(dataFile)));
            }
        }
        return result;

    }

    private static List<Entry> readDataFromJar(File jarFile, DataPredicate dataPredicate) throws URISyntaxException, IOException {
        // The first pass keeps only the condition scripts found anywhere under api-stub/.
        final List<Entry> globalConditions = getEntries(jarFile, new Predicate() {
            @Override
            public boolean test(ZipEntry entry) {
                return !entry.isDirectory() &&
                        entry.getName().startsWith(API_STUB_FOLDER + '/') &&
                        entry.getName().endsWith("testCondition.js");
            }
        });

        final List<String> failedConditions = new ArrayList<>();
        for (Entry entry : globalConditions) {
            if (!dataPredicate.evaluateCondition(UpgradeCommonFileUtil.stringFromUTF8(entry.data))) {
                // Cutting off the file name leaves the directory prefix with its trailing slash,
                // e.g. "api-stub/v2/testCondition.js" gives "api-stub/v2/". Every entry under that
                // directory is then skipped, while "api-stub/v20/" still passes because of the
                // slash.
                failedConditions.add(entry.path.substring(0, entry.path.length() - "testCondition.js".length()));
            }
        }

        // The zip stream cannot rewind, so the jar is scanned a second time, keeping non-condition
        // files that are not under a failed directory.
        List<Entry> entries = getEntries(jarFile, new Predicate() {
            @Override
            public boolean test(ZipEntry entry) {
                for (String failedCondition : failedConditions) {
                    if (entry.getName().startsWith(failedCondition)) {
                        return false;
                    }
                }
                return !entry.getName().endsWith("testCondition.js") &&
                        entry.getName().startsWith(API_STUB_FOLDER + '/');
            }
        });

        List<Entry> normalizedEntries = new ArrayList<Entry>(entries.size());
        for (Entry entry : entries) {
            // The reluctant match drops the first two segments, e.g. "api-stub/v2/foo/bar.js"
            // becomes "foo/bar.js"; a path with fewer than two slashes is left unchanged.
            String path = entry.path.replaceFirst(".*?/.*?/", "");
            normalizedEntries.add(new Entry(path, entry.data));
        }
        return normalizedEntries;
    }

    private interface Predicate {
        public boolean test(ZipEntry entry);
    }

    public static List<Entry> getEntries(File jarFile, Predicate predicate) throws URISyntaxException, IOException {
        List<Entry> result = new ArrayList<Entry>();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(jarFile));
        try {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory() && predicate.test(entry)) {
                    // Read the entire entry.
                    byte[] data = new byte[(int) Math.max(entry.getSize(), 0)];
                    int offset = 0;
                    // read may return fewer bytes than requested, so this loops until the buffer
                    // is full or the entry ends.
                    while (offset < data.length) {
                        int read = zip.read(data, offset, data.length - offset);
                        if (read < 0) {
                            break;
                        }
                        offset += read;
                    }
                    // With an unknown size the loop above did nothing, and readAllBytes stops at
                    // the end of the current entry.
                    if (entry.getSize() < 0) {
                        // Size unknown up front, so read until the entry ends.
                        data = zip.readAllBytes();
                    }
                    // Backslashes become slashes so the '/' prefix checks above also match.
                    result.add(new Entry(entry.getName().replace('\\', '/'), data));
                }
            }
        } finally {
            zip.close();
        }

        return result;
    }

    public static class Entry {
        public final String path;
        public final byte[] data;

        Entry(String path, byte[] data) {
            this.path = path;
            this.data = data;
        }
    }

}
