/*
 * Turns a ThemeMapReport's ECharts config and page rows into a chart Option. buildChartParams
 * builds one series per config entry from API metadata fields and drops value fields that are null
 * in every row. For line charts, or mixed charts with a date axis, it can ask the compensation
 * service for filled rows and writes the chosen rows back into the report. buildChart then applies
 * the rule service to the ChartBase, gets the Option from ChartUtil and passes it through the
 * setTitle and transShow hooks. The page row maps are changed in place, so the report shares the
 * trimmed data.
 */
package com.drarenor.athena.show.service;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.show.domain.BuildContext;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportECharts;
import com.drarenor.athena.show.domain.agileDataDTO.ConvertAgileDataUtils;
import com.drarenor.athena.show.domain.agileDataDTO.ConvertGetAgileData;
import com.drarenor.athena.show.domain.showDefine.ThemeMapReport;
import com.drarenor.athena.show.metadata.MetadataField;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;
import drarenor.chartsdk.beans.sdk.chart.Option;
import drarenor.chartsdk.beans.sdk.chart.Point;
import drarenor.chartsdk.beans.sdk.chart.Value;
import drarenor.chartsdk.enums.FieldTypeEnum;
import drarenor.chartsdk.utils.ChartUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChartBuildBase {

    private static final Logger log = LoggerFactory.getLogger(ChartBuildBase.class);

    /**
     * Supplies the localized prefix placed before a value field's explanation.
     */
    @Autowired
    private MessageUtils messageUtils;

    /**
     * Fills gaps in the rows of line charts and date-based mixed charts; needCompensationData
     * decides when it is called.
     */
    @Autowired
    private AgileDataCompensateDataService agileDataCompensateDataService;

    /**
     * Applies the report's chart rules to the ChartBase in bindRules.
     */
    @Autowired
    private AgileReportRuleService agileReportRuleService;

    /**
     * Rules are bound to the ChartBase before ChartUtil.getOption, so the option is produced from
     * the data after the rules have been applied. buildChartParams returns null when there is no
     * ECharts config or no page data; then no rules are bound and the option is null.
     */
    public Option buildChart(MetadataField metadataField, BuildContext buildContext) {
        ChartBase chartBase = buildChartParams(buildContext);
        if (chartBase != null) {
            bindRules(chartBase, buildContext.getThemeMapReport());
        }
        Option option = ChartUtil.getOption(chartBase);
        // Empty here, so the option keeps whatever title ChartUtil gave it unless a subclass
        // overrides this hook.
        setTitle(buildContext.getThemeMapReport(), option);
        // transShow repeats buildChartParams' check for a missing config or empty page rows, so
        // whenever chartBase was null it returns before touching the option.
        transShow(metadataField, chartBase, option, buildContext);
        return option;
    }

    public void bindRules(ChartBase chartBase, ThemeMapReport themeMapReport) {
        agileReportRuleService.buildChartDataRule(chartBase, themeMapReport);
    }

    /**
     * Returns null without building anything when the report has no ECharts config or no page
     * rows. Otherwise each EChartsData entry yields exactly one series, and that series' type is
     * the overall chart type.
     */
    public ChartBase buildChartParams(BuildContext buildContext) {
        ChartBase chartBase = new ChartBase();
        ThemeMapReport themeMapReport = buildContext.getThemeMapReport();
        AgileReportECharts agileReportECharts = themeMapReport.getECharts();
        if (agileReportECharts == null || CollectionUtils.isEmpty(themeMapReport.getPageData())) {
            return null;
        }
        //图表参数
        List<MetadataField> valueMetadataFields = Lists.newArrayList();
        List<ChartBaseSeries> chartBaseSeriesList = Lists.newArrayList();
        //多个图表
        chartBase.setChartBaseSeries(chartBaseSeriesList);
        // Each entry's point defines become x points and its value defines become y values. Every
        // value field is also collected for the null-column check further down.
        for (AgileReportECharts.EChartsData eChartsData : agileReportECharts.getData()) {
            ChartBaseSeries chartBaseSeries = new ChartBaseSeries();
            List<Point> points = Lists.newArrayList();
            //point多个x轴
            List<MetadataField> pointFields = getChartMetadataField(themeMapReport.getDataSource(), eChartsData.getPoints(), buildContext);
            pointFields.stream().forEach(pointField -> {
                Point point = new Point();
                point.setName(pointField.getName());
                // Points are typed from the raw metadata code and do not get the numeric-to-number
                // rewrite that values get.
                point.setDataType(FieldTypeEnum.getFieldTypeEnumByCode(pointField.getDataType()));
                point.setTitle(pointField.getDescription());
                points.add(point);
            });
            //多个y轴
            List<Value> values = Lists.newArrayList();
            List<MetadataField> valueFields = getChartMetadataField(themeMapReport.getDataSource(), eChartsData.getValues(), buildContext);
            valueMetadataFields.addAll(valueFields);
            valueFields.stream().forEach(valueField -> {
                Value value = new Value();
                value.setName(valueField.getName());
                String dataType = valueField.getDataType();
                // Metadata gives numbers the code 'numeric', but the FieldTypeEnum lookup here
                // uses 'number', so the code is rewritten first.
                if (StringUtils.equals("numeric", dataType)) {
                    dataType = "number";
                }
                value.setDataType(FieldTypeEnum.getFieldTypeEnumByCode(dataType));
                value.setTitle(valueField.getDescription());
                // Sets the series type per field, so one value can be drawn as bars inside a mixed
                // chart; see getDoubleChartType.
                value.setType(getDoubleChartType(eChartsData, valueField.getName(), agileReportECharts));
                value.setDecimal(valueField.getDecimal());
                value.setPercent(valueField.getPercent());
                if (StringUtils.isNotEmpty(valueField.getExplanation())) {
                    StringBuilder descriptionBuilder = new StringBuilder();
                    // The description is the localized prefix followed directly by the raw
                    // explanation text.
                    descriptionBuilder.append(messageUtils.getMessage("agileData.description"));
                    descriptionBuilder.append(valueField.getExplanation());
                    value.setDescription(descriptionBuilder.toString());
                }
                if (StringUtils.isNotEmpty(valueField.getBusinessType())) {
                    Map<String, Object> extendInfo = Maps.newHashMap();
                    extendInfo.put("businessType", valueField.getBusinessType());
                    value.setExtendInfo(extendInfo);
                }
                if (StringUtils.isNotEmpty(valueField.getDecimalRule())) {
                    // Decimal and unit rule strings are parsed by ConvertAgileDataUtils and then
                    // flattened to maps with BeanUtil for the Value.
                    value.setDecimalRule(BeanUtil.beanToMap(ConvertAgileDataUtils.getDecimalRule(valueField.getDecimalRule())));
                }
                if (StringUtils.isNotEmpty(valueField.getUnit())) {
                    value.setUnit(BeanUtil.beanToMap(ConvertAgileDataUtils.getUnitRule(valueField.getUnit())));
                }
                values.add(value);
            });
            chartBaseSeries.setPoints(points);
            chartBaseSeries.setValues(values);
            chartBaseSeries.setType(agileReportECharts.getChartType());
            chartBaseSeriesList.add(chartBaseSeries);
        }
        List<Map<String, Object>> datas = themeMapReport.getPageData();
        //移除所有数据中都为空的值字段
        List<String> noValueFields = Lists.newArrayList();
        // A field counts as empty only if every row that holds its key holds null. Trace amt over
        // the rows {amt:null}, {amt:5}, {amt:null}: row one adds it to noValueFields, row two
        // moves it to hasValueList and removes it, and row three finds it already in hasValueList,
        // so amt is kept.
        Set<String> hasValueList = new HashSet<>();
        Iterator<Map<String, Object>> iterator = datas.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> dataMap = iterator.next();
            // Only fields whose key exists in this row are checked. A key missing from every row
            // is never listed, so nothing is removed for it.
            List<MetadataField> hasValues = valueMetadataFields.stream().filter(x -> dataMap.containsKey(x.getName())).collect(Collectors.toList());
            if (hasValues != null) {
                hasValues.stream().forEach(value -> {
                    if (MapUtils.getObject(dataMap, value.getName()) == null && !hasValueList.contains(value.getName())) {
                        // The same field can appear in several series, so it is listed only once.
                        if (!noValueFields.contains(value.getName())) {
                            noValueFields.add(value.getName());
                        }
                    } else {
                        hasValueList.add(value.getName());
                        noValueFields.remove(value.getName());
                    }
                });
            }
        }
        // Removes the empty fields from the row maps themselves, so the report's page rows lose
        // them too.
        if (CollectionUtils.isNotEmpty(noValueFields)) {
            datas.forEach(data -> {
                noValueFields.forEach(data::remove);
            });
        }
        // This happens only when the config has no data entries. The trimmed rows are returned
        // without being written back to the report.
        if (CollectionUtils.isEmpty(chartBaseSeriesList)) {
            chartBase.setDatas(datas);
            return chartBase;
        }
        List<Map<String, Object>> compensationData = new ArrayList<>();
        if (needCompensationData(agileReportECharts, datas, chartBaseSeriesList)) {
            // The x key is the first point of the first series, so gap filling follows that axis
            // alone.
            String xKey = chartBaseSeriesList.get(0).getPoints().get(0).getName();
            // If any row has a null x value, or one whose string form is empty, gap filling is
            // skipped for the whole chart and the rows are logged and used as they are.
            boolean anyDateTypeNull = datas.stream().anyMatch(data -> Objects.isNull(data.get(xKey)) || StringUtils.isEmpty(String.valueOf(data.get(xKey))));
            if (anyDateTypeNull) {
                log.warn("buildChartParams dateType key is null datas:{}", JSON.toJSONString(datas));
            } else {
                compensationData = agileDataCompensateDataService.compensateChartLineAgileData(chartBaseSeriesList, buildContext, datas, themeMapReport, xKey);
            }
        }
        // An empty compensation result falls back to the trimmed original rows.
        chartBase.setDatas(compensationData.isEmpty() ? datas : compensationData);
        // Writes the chosen rows back, so later reads of the report's page data see the same rows
        // as the chart.
        themeMapReport.setPageData(chartBase.getDatas());
        return chartBase;
    }

    /**
     * Decides whether gap filling runs. It returns false for no rows and true for every 'line'
     * chart. For 'mixed' it is true only when the first series has a date or datetime point, e.g.
     * points [region, day(date)] give true. Any other chart type gives false.
     */
    private boolean needCompensationData(AgileReportECharts agileReportECharts, List<Map<String, Object>> datas, List<ChartBaseSeries> chartBaseSeriesList) {
        if (CollectionUtils.isEmpty(datas)) return false;
        if ("line".equals(agileReportECharts.getChartType())) {
            return true;
        } else if ("mixed".equals(agileReportECharts.getChartType())) {
            List<Point> points = chartBaseSeriesList.get(0).getPoints();
            if (CollectionUtils.isNotEmpty(points)) {
                Point fieldPoint = points.stream().filter(point -> FieldTypeEnum.CHART_TYPE_ENUM_DATE.equals(point.getDataType()) || FieldTypeEnum.CHART_TYPE_ENUM_DATETIME.equals(point.getDataType())).findFirst().orElse(null);
                return fieldPoint != null;
            }
        }

        return false;
    }

    //取出每个字段双折线ehcart对应的类型
    private String getDoubleChartType(AgileReportECharts.EChartsData eChartsData, String field, AgileReportECharts agileReportECharts) {
        // Takes the chart of the first value define whose applyToField equals the field. If
        // nothing matches, or the chart is null or empty, it falls back to the overall type. E.g.
        // with an overall type of 'mixed' and amt defined as 'bar', amt gets 'bar' and a field
        // with no chart gets 'mixed'.
        String chartType = "";
        Optional<AgileReportECharts.EChartsDataDefine> eChartsDataDefineOperationDTO = eChartsData.getValues().stream().filter(eChartsDataDefine -> StringUtils.equals(field, eChartsDataDefine.getApplyToField())).findFirst();
        if (eChartsDataDefineOperationDTO.isPresent()) {
            chartType = eChartsDataDefineOperationDTO.get().getChart();
        }

        if (StringUtils.isEmpty(chartType)) {
            chartType = agileReportECharts.getChartType();
        }

        return chartType;
    }

    protected void setTitle(ThemeMapReport themeMapReport, Option option) {

    }

    /**
     * Adjusts the option's layout. After the early check, the grid is always a Map, an empty one
     * if none was set; an existing grid that is not a Map fails the cast.
     */
    protected void transShow(MetadataField metadataField, ChartBase chartBase, Option option, BuildContext buildContext) {
        ThemeMapReport themeMapReport = buildContext.getThemeMapReport();
        AgileReportECharts agileReportECharts = themeMapReport.getECharts();
        if (agileReportECharts == null || CollectionUtils.isEmpty(themeMapReport.getPageData())) {
            return;
        }
        String entry = buildContext.getExecuteContext().getEntry();
        // For entry '0', every x-axis label is shown (interval 0), rotated 60 degrees and
        // truncated at width 60. The grid is then replaced by a fixed 63% height and 13% right
        // margin, which overwrites any earlier axisLabel and grid settings.
        if (!StringUtils.isEmpty(entry) && StringUtils.equals("0", entry)) {
            // The unchecked cast requires xAxis to hold a list of maps.
            List<Map<String, Object>> xAxisList = (List<Map<String, Object>>) option.getxAxis();
            if (CollectionUtils.isNotEmpty(xAxisList)) {
                for (Map<String, Object> xAxis : xAxisList) {
                    Map<String, Object> axisLabelMap = Maps.newHashMap();
                    axisLabelMap.put("interval", 0);
                    axisLabelMap.put("rotate", 60);
                    axisLabelMap.put("width", 60);
                    axisLabelMap.put("overflow", "truncate");
                    xAxis.put("axisLabel", axisLabelMap);
                }
            }
            Map<String, Object> grid = Maps.newHashMap();
            grid.put("height", "63%");
            grid.put("right", "13%");
            option.setGrid(grid);
        }
        Map<String, Object> gridMap = Maps.newHashMap();
        if (option.getGrid() != null) {
            gridMap = (Map<String, Object>) option.getGrid();
        }
        option.setGrid(gridMap);

    }

    /**
     * Looks up the metadata field for each define's applyToField, in the input order. A field that
     * is not found in the API metadata is left out.
     */
    protected List<MetadataField> getChartMetadataField(String target, List<AgileReportECharts.EChartsDataDefine> eChartsDatas, BuildContext buildContext) {
        List<MetadataField> metadataFields = Lists.newArrayList();
        //得到每一个字段对应的元数据字段
        for (AgileReportECharts.EChartsDataDefine eChartsData : eChartsDatas) {
            // The map depends only on the data source and the report's API metadata, so each pass
            // builds the same map again.
            Map<String, MetadataField> fieldMap = ConvertGetAgileData.getAgileData(target, buildContext.getThemeMapReport().getApiMetadata());
            if (fieldMap.containsKey(eChartsData.getApplyToField())) {
                metadataFields.add(fieldMap.get(eChartsData.getApplyToField()));
            }
        }
        return metadataFields;
    }

}
