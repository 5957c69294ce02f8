/*
 * Mutable, serializable bundle of settings for an upgrade run, carried to the server inside a
 * Step. The name, file and module filters default to empty arrays, skipped source kinds accumulate
 * in a set, and upgrade hints are produced only while a hints root is set.
 */
package com.elnovio.upgrade.common.protocol;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class UpgradeParameters implements Serializable, Cloneable {

    private String[] _namesFilter = new String[0];
    private String[] _filesFilter = new String[0];
    private Set<GosuSourceKind> _skippedSources = new HashSet<GosuSourceKind>();
    private String[] _modulesFilter = new String[0];
    private File _hintsRelativePathRoot;
    private File _tempDirectory = new File("tmp/src-upgrade");

    public String[] getNamesFilter() {
        return _namesFilter;
    }
    
    /**
     * Stores the given array itself, so later changes by the caller show through; calling with no
     * arguments sets an empty filter.
     */
    public void setNamesFilter(String ... namesFilter) {
        this._namesFilter = namesFilter;
    }
    
    public String[] getFilesFilter() {
        return _filesFilter;
    }
    
    public void setFilesFilter(String ... filesFilter) {
        this._filesFilter = filesFilter;
    }
    
    public Set<GosuSourceKind> getSkippedSources() {
        return _skippedSources;
    }

    /**
     * Adds to the existing set rather than replacing it; repeated kinds collapse to one entry.
     */
    public void addSkippedSources(GosuSourceKind ... skippedSource) {
        _skippedSources.addAll(Arrays.asList(skippedSource));
    }
    
    public String[] getModulesFilter() {
        return _modulesFilter;
    }
    
    public void setModulesFilter(String ... modules) {
        this._modulesFilter = modules;
    }

    public File getTempDirectory() {
        return _tempDirectory;
    }
    
    /**
     * Null is rejected, so getTempDirectory never returns null; the default is the relative path
     * tmp/src-upgrade.
     */
    public void setTempDirectory(File tempDirectory) {
        if (tempDirectory == null) {
            throw new NullPointerException("temp directory must not be null");
        }
        this._tempDirectory = tempDirectory;
    }
    
    public void setHintsRelativePathRoot(File hintsRelativePathRoot) {
        this._hintsRelativePathRoot = hintsRelativePathRoot;
    }
    
    public File getHintsRelativePathRoot() {
        return _hintsRelativePathRoot;
    }
    
    public void disableUpgradeHints() {
        this._hintsRelativePathRoot = null;
    }
    
    /**
     * True exactly while a hints root is set; disableUpgradeHints or
     * setHintsRelativePathRoot(null) turns hints off.
     */
    public boolean createUpgradeHints() {
        return _hintsRelativePathRoot != null;
    }
    
}
