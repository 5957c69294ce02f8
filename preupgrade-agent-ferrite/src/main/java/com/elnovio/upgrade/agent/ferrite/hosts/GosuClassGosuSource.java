/*
 * Gathers Gosu classes from the class type loader, skipping names that start with "pcf." or
 * "pcfc.expressions.". Each remaining class's source file is resolved, and a host is kept only
 * where isUpgradeableGosuFile accepts that file.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.upgrade.agent.base.hosts.AbstractGosuClassGosuSource;
import com.elnovio.upgrade.agent.base.hosts.GosuClassGosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import gw.fs.IFile;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.ISourceFileHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GosuClassGosuSource extends AbstractGosuClassGosuSource {

    @Override
    public List<GosuHost> collectHosts() {
        List<GosuHost> hosts = new ArrayList<GosuHost>();

        GosuClassTypeLoader typeLoader = (GosuClassTypeLoader) TypeSystem.getTypeLoader(GosuClassTypeLoader.class);
        for (String typeName : typeLoader.getAllTypeNames()) {
            if (!typeName.startsWith("pcf.") && !typeName.startsWith("pcfc.expressions.")) {
                // Assumes every name from this loader resolves to an IGosuClass; anything else
                // fails the cast.
                IGosuClass gosuClass = (IGosuClass) TypeSystem.getByFullName(typeName);
                File sourceFile = findSourceFile(gosuClass);
                if (isUpgradeableGosuFile(sourceFile)) {
                    hosts.add(new GosuClassGosuHost(gosuClass, sourceFile));
                }
            }
        }

        return hosts;
    }

    private static File findSourceFile(IGosuClass gosuClass) {
        ISourceFileHandle fileHandle = gosuClass.getSourceFileHandle();
        IFile file = fileHandle.getFile();
        // A source file outside the local file system yields null, which isUpgradeableGosuFile
        // then receives.
        return file.isJavaFile() ? file.toJavaFile() : null;
    }
}
