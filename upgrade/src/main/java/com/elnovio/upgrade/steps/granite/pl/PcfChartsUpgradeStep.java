/*
 * Upgrades chart definitions in PCF XML files. Each ChartPanel, in any namespace, loses some
 * display attributes, and when the old release is before Granite, non-numeric width and height
 * move to expression attributes. The panel then takes one of two paths by its type. Pie and Donut
 * charts get their DataSeries labels moved to categoryLabel. Other charts have their DomainAxis,
 * RangeAxis and DualAxisDataSeries children rewritten. categoryLabelOrientation is read by the
 * domain-axis pass and removed only afterwards, so that removal has to stay last.
 */
package com.elnovio.upgrade.steps.granite.pl;

import static com.elnovio.upgrade.common.products.Release.GRANITE;
import static com.elnovio.upgrade.steps.util.StreamingXmlUtil.elementsByTagName;
import static com.elnovio.upgrade.steps.util.StreamingXmlUtil.elementsByXPath;
import static com.elnovio.upgrade.steps.util.StreamingXmlUtil.executeIfAttributePresent;
import static com.elnovio.upgrade.steps.util.StreamingXmlUtil.removeAttributeIfPresent;
import static java.lang.String.format;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PcfChartsUpgradeStep extends BaseUpgradeStep {

    private static final String RGB = "rgb";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String CATEGORY_LABEL = "categoryLabel";
    private static final String LABEL = "label";
    private static final String X_VALUE = "xValue";
    private static final String LOWER_MARGIN = "lowerMargin";
    private static final String CHART_PANEL = "ChartPanel";
    private static final String DATA_SERIES = "DataSeries";
    private static final String DOMAIN_AXIS = "DomainAxis";
    private static final String RANGE_AXIS = "RangeAxis";
    private static final String DUAL_AXIS_DATA_SERIES = "DualAxisDataSeries";
    private static final String PIE = "Pie";
    private static final String DONUT = "Donut";
    private static final String XY_LINE = "XYLine";
    private static final String TIME_SERIES = "TimeSeries";
    private static final String DATE = "Date";
    private static final String LABEL_ORIENTATION_OLD = "categoryLabelOrientation";
    private static final String LABEL_ORIENTATION_NEW = "labelOrientation";



    protected PcfChartsUpgradeStep(StepMetadata metadata) {
        super(metadata);
    }

    @Override
    public void execute(@NotNull UpgradeContext context, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {

        new UpgradeStepHelper(context.getModule(), logger, config)
                .withXmlUpgrader(document -> upgradeCharts(context, document))
                .upgrade(PredefinedUpgradeStepFileSet.PCFS);
    }

    private void upgradeCharts(UpgradeContext context,
                               Document document) {
        // The *: prefix matches ChartPanel elements in any namespace, unlike the unprefixed paths
        // used by the other steps.
        elementsByXPath(document, format("//*:%s", CHART_PANEL))
                .forEach(chartPanel -> {
                    removeAttributeIfPresent(chartPanel, "displaySectionLabels");
                    removeAttributeIfPresent(chartPanel, "innerPadding");
                    removeAttributeIfPresent(chartPanel, "disableAnimation");
                    upgradeWidthAndHeightExpressions(context, chartPanel);
                    if (isRoundChart(chartPanel)) {
                        upgradeRoundChartDataSeries(chartPanel);
                    } else {
                        // upgradeDomainAxis may switch the panel type from XYLine to TimeSeries;
                        // both count as continuous when upgradeDualAxis checks the type next.
                        upgradeDomainAxis(chartPanel);
                        upgradeRangeAxis(chartPanel);
                        upgradeDualAxis(chartPanel);
                    }
                    // Removed only after upgradeDomainAxis has copied the value onto each
                    // DomainAxis; round charts simply drop it.
                    removeAttributeIfPresent(chartPanel, LABEL_ORIENTATION_OLD);
                });

    }

    // Non-numeric sizes are moved to expression attributes when upgrading from before Granite
    private void upgradeWidthAndHeightExpressions(UpgradeContext context, Element chartPanel) {
        // Panels from Granite or later releases keep their width and height as they are.
        if (context.oldProduct().getRelease().isBefore(GRANITE)) {
            String width = chartPanel.getAttribute(WIDTH);
            // An absent attribute reads as "" and counts as simple, so nothing is added;
            // width="300" stays, while width="panelWidth()" becomes expressionWidth.
            if (!isSimpleValue(width)) {
                chartPanel.setAttribute("expressionWidth", width);
                chartPanel.removeAttribute(WIDTH);
            }
            String height = chartPanel.getAttribute(HEIGHT);
            if (!isSimpleValue(height)) {
                chartPanel.setAttribute("expressionHeight", height);
                chartPanel.removeAttribute(HEIGHT);
            }
        }
    }

    private void upgradeRangeAxis(Element chartPanel) {
        elementsByTagName(chartPanel, RANGE_AXIS)
                .forEach(this::removeObsoleteAxisProperties);
    }

    private void upgradeDomainAxis(Element chartPanel) {
        elementsByTagName(chartPanel, DOMAIN_AXIS)
                .forEach(axis -> {
                    // Checked for each axis, so a single Date DomainAxis on an XYLine chart makes
                    // the whole panel TimeSeries. The axis type has to be read here before
                    // removeObsoleteAxisProperties strips it.
                    if (axis.getAttribute("type").equals(DATE) && chartPanel.getAttribute("type").equals(XY_LINE)) {
                        chartPanel.setAttribute("type", TIME_SERIES);
                    }
                    removeObsoleteAxisProperties(axis);
                    // DOM getAttribute returns "" rather than null for an absent attribute, so the
                    // isEmpty test is what skips the copy.
                    String catergoryLabelOrientation = chartPanel.getAttribute(LABEL_ORIENTATION_OLD);
                    if(catergoryLabelOrientation != null && !catergoryLabelOrientation.isEmpty()) {
                        axis.setAttribute(LABEL_ORIENTATION_NEW, catergoryLabelOrientation);
                    }
                });
    }

    private void upgradeRoundChartDataSeries(Element chartPanel) {
        elementsByTagName(chartPanel, DATA_SERIES)
                .forEach(dataSeries -> {
                    // An existing categoryLabel is kept and label is dropped either way; if both
                    // are absent, categoryLabel is set to "".
                    if (dataSeries.getAttribute(CATEGORY_LABEL).isEmpty()) {
                        dataSeries.setAttribute(CATEGORY_LABEL, dataSeries.getAttribute(LABEL));
                    }
                    dataSeries.removeAttribute(LABEL);
                });
    }

    private void upgradeDualAxis(Element chartPanel) {
        elementsByTagName(chartPanel, DUAL_AXIS_DATA_SERIES)
                .forEach(dualAxis -> {
                    // On continuous charts (XYLine, TimeSeries), categoryLabel is renamed to
                    // xValue; on other charts it is left as is.
                    if (isContinuousChart(chartPanel)) {
                        executeIfAttributePresent(
                                dualAxis,
                                CATEGORY_LABEL,
                                categoryLabelValue -> {
                                    dualAxis.setAttribute(X_VALUE, categoryLabelValue);
                                    dualAxis.removeAttribute(CATEGORY_LABEL);
                                });
                    }
                    upgradeDualAxisCustomColor(dualAxis);
                    removeAttributeIfPresent(dualAxis, "autoRange");
                    removeAttributeIfPresent(dualAxis, "type");
                });
    }

    private void upgradeDualAxisCustomColor(Element dualAxis) {
        executeIfAttributePresent(
                dualAxis,
                RGB,
                rgb ->  {
                    // The same expression is used for fill and stroke; rgb="FF0000" yields the
                    // createFromHex call with "#FF0000".
                    String gwColorExpression = getGWColorHexInstance(rgb);
                    dualAxis.setAttribute("fillColor", gwColorExpression);
                    dualAxis.setAttribute("strokeColor", gwColorExpression);
                    dualAxis.removeAttribute(RGB);
                });
    }

    private void removeObsoleteAxisProperties(Element axis) {
        // Shared by domain and range axes; type here is the axis's own attribute, not the panel's.
        removeAttributeIfPresent(axis, LOWER_MARGIN);
        removeAttributeIfPresent(axis, "type");
    }
    /**
     * Empty or absent values count as simple and are left untouched. Anything Double.parseDouble
     * accepts, such as "250" or "1.5e2", is simple, while "50%" or an expression is not.
     */
    private boolean isSimpleValue(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                Double.parseDouble(value);
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * The comparison is case sensitive, so type="pie" is not treated as a round chart.
     */
    private boolean isRoundChart(Element chartPanel) {
        String chartType = chartPanel.getAttribute("type");
        return chartType.equals(PIE) || chartType.equals(DONUT);
    }

    private boolean isContinuousChart(Element chartPanel) {
        String chartType = chartPanel.getAttribute("type");
        return chartType.equals(XY_LINE) || chartType.equals(TIME_SERIES);
    }

    private String getGWColorHexInstance(String colorHex) {
        // The format adds the leading '#', so colorHex is expected to be the bare hex digits.
        return format("gw.api.web.color.GWColor.createFromHex(\"#%s\")", colorHex);
    }
}
