/*
 * Reads a text resource from a URL and turns it into rename entries. The text is cut into blocks
 * at empty lines, blocks starting with "#" are dropped, and the rest are kept as raw strings.
 * getApiDiffParams then parses one block. Its first line holds the old and new element, separated
 * by a space. Its second line holds a version and a product code, and an optional third line holds
 * a comment. Each element is classified through ChangedObjectUtil as a method, property,
 * displaykey or class.
 */
package com.elnovio.upgrade.apidiffs;

import com.google.common.io.Resources;
import com.elnovio.upgrade.apidiffs.commons.ChangedClass;
import com.elnovio.upgrade.apidiffs.commons.ChangedDisplaykey;
import com.elnovio.upgrade.apidiffs.commons.ChangedMethod;
import com.elnovio.upgrade.apidiffs.commons.ChangedObject;
import com.elnovio.upgrade.apidiffs.commons.ChangedProperty;
import com.elnovio.upgrade.apidiffs.commons.CommonApiDiffParams;
import com.elnovio.upgrade.apidiffs.utils.ChangedObjectUtil;
import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.version.Version;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiDiffTxtFileParser {
    /**
     * Matches a line break followed by one or more further line breaks, each with optional
     * carriage returns, so "a\nb\n\nc" splits into "a\nb" and "c".
     */
    private static final String SPLIT_BY_EMPTY_LINE_REGEX = "[\\r]*\\n(?:[\\r]*\\n)+";

    private final URL apidiffsUrl;
    private List<String> apiChanges;

    /**
     * The supplier is read once, and the resource is parsed at construction; an IOException leaves
     * an empty change list instead of failing.
     */
    public ApiDiffTxtFileParser(Supplier<URL> apidiffsUrl) {
        this.apidiffsUrl = apidiffsUrl.get();
        try {
            this.apiChanges = parseApiChanges();
        } catch (IOException e) {
            this.apiChanges = Collections.emptyList();
        }
    }

    public List<String> getApiChanges() {
        return apiChanges;
    }

    private List<String> parseApiChanges() throws IOException {
        // Decoded with the JVM's default charset, so non-ASCII text depends on that setting.
        String content = Resources.toString(apidiffsUrl, Charset.defaultCharset());
        Pattern pattern = Pattern.compile(SPLIT_BY_EMPTY_LINE_REGEX);
        // Only blocks whose first character is "#" are removed; a "#" line later inside a block
        // stays part of it.
        return Arrays.stream(pattern.split(content))
                .filter(element -> !element.startsWith("#"))
                .collect(Collectors.toList());
    }

    /**
     * Needs at least two lines, and a first line with at least two space-separated tokens, or an
     * ArrayIndexOutOfBoundsException is thrown. Extra tokens and lines past the third are ignored.
     * Example: "a.B a.C\n10.1.0 xy" gives class a.B to class a.C, version 10.1.0, product code
     * "xy", comment "".
     */
    public CommonApiDiffParams getApiDiffParams(String apiChange) {
        String[] singleChange = apiChange.split("\\R");
        Optional<Version> version = getVersion(singleChange[1]);
        Optional<Product> product = getProduct(singleChange[1]);
        String comment = singleChange.length > 2 ? singleChange[2] : "";
        String[] apiChanges = singleChange[0].split(" ");
        ChangedObject changedFrom = createChangedObject(apiChanges[0]);
        ChangedObject changedTo = createChangedObject(apiChanges[1]);

        return new CommonApiDiffParams(changedFrom, changedTo, version, product, comment);
    }

    /**
     * Takes the text from the first digit to the last digit and splits it on dots; "10.1.0 xy"
     * gives 10, 1, 0. Fewer than three parts or a non-numeric part throws, parts after the third
     * are ignored, and a line with no match gives empty.
     */
    private Optional<Version> getVersion(String version) {
        Pattern pattern = Pattern.compile("\\d(.+[0-9])");
        Matcher matcher = pattern.matcher(version);
        if (matcher.find()) {
            String[] releaseSignature = matcher.group().split("\\.");
            return Optional.of(new Version(Integer.valueOf(releaseSignature[0]),
                    Integer.valueOf(releaseSignature[1]),
                    Integer.valueOf(releaseSignature[2])));
        }
        return Optional.empty();
    }

    /**
     * Takes the first pair of a word character followed by a lowercase ASCII letter; digits count
     * as word characters, so in "10.1.0 xy" the first match is "xy".
     */
    private Optional<Product> getProduct(String version) {
        Pattern pattern = Pattern.compile("\\w[a-z]");
        Matcher matcher = pattern.matcher(version);
        if (matcher.find()) {
            return Optional.of(Product.fromCode(matcher.group()));
        }
        return Optional.empty();
    }

    /**
     * The checks run in this order, so an entry that several checks accept is treated as the first
     * matching kind; anything no check accepts is treated as a class.
     */
    private ChangedObject createChangedObject(String change) {
        if (ChangedObjectUtil.isMethod(change)) {
            return createChangedMethodObject(change);
        }

        if (ChangedObjectUtil.isProperty(change)) {
            return createChangedPropertyObject(change);
        }

        if (ChangedObjectUtil.isDisplaykey(change)) {
            return createChangedDisplaykeyObject(change);
        }

        return createChangedClassObject(change);
    }


    /**
     * "p.C:run(int,String)" gives class "p.C", name "run" and params ["int","String"]. Text after
     * a second colon is dropped, a missing "(" or ")" throws, and params are not trimmed, so "a,
     * b" yields " b".
     */
    private ChangedMethod createChangedMethodObject(String apidiffChange) {
        String[] changes = apidiffChange.split("\\:");
        String containingClass = changes[0];
        String methodSignature = changes[1];
        int indexOfOpeningBracket = methodSignature.indexOf("(");
        String methodName = methodSignature.substring(0, indexOfOpeningBracket);
        int indexOfClosingBracket = methodSignature.indexOf(")");
        String params = methodSignature.substring(indexOfOpeningBracket + 1, indexOfClosingBracket);
        String[] methodsParams = params.split(",");
        // Splitting "" yields one empty string, so "()" would otherwise give a single empty
        // parameter.
        if (listOfParametersIsEmpty(methodsParams)) {
            return new ChangedMethod(methodName, Collections.emptyList(), containingClass);
        }

        return new ChangedMethod(methodName, Arrays.asList(methodsParams), containingClass);
    }

    private boolean listOfParametersIsEmpty(String[] params) {
        return params.length == 1 && params[0].equals("");
    }

    /**
     * "p.C:name" gives containing class "p.C" and property "name"; text after a second colon is
     * dropped.
     */
    private ChangedProperty createChangedPropertyObject(String apidiffChange) {
        String[] changes = apidiffChange.split("\\:");
        String containingClass = changes[0];
        String propertyName = changes[1];

        return new ChangedProperty(propertyName, containingClass);
    }

    /**
     * "a.b.C" gives package "a.b" and class "C"; input without a dot throws
     * StringIndexOutOfBoundsException.
     */
    private ChangedClass createChangedClassObject(String apidiffChange) {
        int lastDot = apidiffChange.lastIndexOf(".");
        String packageName = apidiffChange.substring(0, lastDot);
        String className = apidiffChange.substring(lastDot + 1, apidiffChange.length());

        return new ChangedClass(packageName, className);
    }

    private ChangedDisplaykey createChangedDisplaykeyObject(String apidiffChange) {
        // Removes only the first match of the prefix pattern, so "displaykey.Foo.Bar" gives
        // "Foo.Bar".
        String displaykey = apidiffChange.replaceFirst("displaykey.", "");

        return new ChangedDisplaykey(displaykey);
    }

}
