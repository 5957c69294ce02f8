/*
 * Rewrites the type attribute of column and column-override elements in entity files so its case
 * matches a datatype name taken from a .dti file. Names are gathered once per run by walking from
 * the parent of the module root. Each type is then compared case-insensitively and replaced by the
 * first matching name. Types with no match stay unchanged.
 */
package com.elnovio.upgrade.steps.ferrite.pl;

import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;
import com.elnovio.upgrade.util.PathUtils;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.collection.Seq;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Correct data type references
 * <p>
 * Data type files define a name (for e.g. PhoneStrict). The names must match the case used in the ET files:
 * <column name="PublicID" type="PublicID"/>
 */
public class UpdateDatatypesUpgradeStep extends BaseUpgradeStep {

    private static final String DATATYPE_EXTENSION = ".dti";

    protected UpdateDatatypesUpgradeStep(StepMetadata metadata) {
        super(metadata);
    }

    @Override public void execute(@NotNull UpgradeContext context, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
        Module module = context.getModule();
        Seq<String> types = getDataTypes(module);
        new UpgradeStepHelper(module, logger, config)
                .withXmlUpgrader(doc -> updateTypeAttribute(doc, types))
                .upgrade(PredefinedUpgradeStepFileSet.ENTITIES);
    }

    private Seq<String> getDataTypes(Module module) {
        // The walk starts one level above the module root, so .dti files in sibling directories
        // are included too.
        return UpgradeCoreFileUtil.walk(module.getModuleRoot().getParent(), PathUtils.hasExtension("dti")).map(this::datatypeName);
    }

    private String datatypeName(Path dti) {
        // replace strips every occurrence of ".dti", not just the suffix; for example,
        // PhoneStrict.dti gives PhoneStrict.
        return dti.getFileName().toString().replace(DATATYPE_EXTENSION, "");
    }

    private void updateTypeAttribute(Document doc, Seq<String> datatypes) {
        for (Element element : collectColumnAndColumnOverrideElements(doc)) {
            // find returns the first match in walk order, so if two names differ only in case, the
            // first one found wins. For example, type="phonestrict" becomes "PhoneStrict", and a
            // value that already matches is written back unchanged.
            datatypes.find(datatype -> datatype.equalsIgnoreCase(element.getAttribute("type")))
                    .forEach(caseSensitiveDatatype -> element.setAttribute("type", caseSensitiveDatatype));
        }
    }

    private List<Element> collectColumnAndColumnOverrideElements(Document doc) {
        // The *: prefix matches these elements in any namespace, and only elements that have a
        // type attribute are returned.
        return StreamingXmlUtil.elementsByXPath(doc, "(//*:column|//*:column-override)[@type]").collect(Collectors.toList());
    }
}
