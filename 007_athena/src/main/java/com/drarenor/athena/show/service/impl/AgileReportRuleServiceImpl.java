/*
 * Applies agile report rules from a ThemeMapReport to table rows and chart data: alert flags, mark
 * points, growth-rate labels and auxiliary mark lines. buildTableDataRule flags table rows whose
 * values meet an alertShow rule. Two chart entry points follow. The Option one turns the series
 * into maps and adds markPoint and markLine entries through buildAlertShow and buildMarkLine. The
 * ChartBase one fills point info and mark line names on each series Value through bindAlertShow
 * and bindMarkLine. Every threshold check goes through alertField, using a compare value read from
 * the same row ("row") or parsed from a constant ("constant").
 */
package com.drarenor.athena.show.service.impl;

import cn.hutool.core.util.NumberUtil;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.show.domain.ActionParameterMapping;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportRuleDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportRuleInfoDTO;
import com.drarenor.athena.show.domain.agileDataDTO.ConvertGetAgileData;
import com.drarenor.athena.show.domain.showDefine.ThemeMapReport;
import com.drarenor.athena.show.metadata.MetadataField;
import com.drarenor.athena.show.service.AgileReportRuleService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartFormat;
import drarenor.chartsdk.beans.sdk.chart.ChartPointInfo;
import drarenor.chartsdk.beans.sdk.chart.Option;
import drarenor.chartsdk.beans.sdk.chart.Value;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AgileReportRuleServiceImpl implements AgileReportRuleService {

    /**
     * Series types that rule processing accepts; both chart entry points check each series type
     * against this list.
     */
    private static final List<String> CHART_TYPE
            = Lists.newArrayList("line", "bar");

    /**
     * Flags table rows in place. For every alertShow rule and every row, each rule entry compares
     * the row's applyToField value with its threshold, and any match puts alertShow=true on the
     * row. A row is never set back to false, so several entries act as an OR, and rule types other
     * than alertShow do nothing here. Example: an entry with applyToField "qty", operation "gt"
     * and constant "10" flags a row with qty 12 and leaves a row with qty 8 alone.
     */
    @Override
    public void buildTableDataRule(List<Map<String, Object>> pageData, List<AgileReportRuleDTO> agileRules) {
        // With no rules, pageData is not touched at all.
        if (CollectionUtils.isEmpty(agileRules)) {
            return;
        }
        agileRules.stream().forEach(agileRule -> {
            pageData.stream().forEach(data -> {
                switch (agileRule.getType()) {
                    case "alertShow":
                        for (AgileReportRuleInfoDTO agileReportRuleInfoDTO : agileRule.getRules()) {
                            Object objValue = MapUtils.getObject(data, agileReportRuleInfoDTO.getApplyToField());
                            // Only values stored as numbers are checked; String values in
                            // the row are skipped.
                            if (objValue instanceof Number) {
                                // The value is converted through toString, so Integer 12 becomes
                                // "12" and then 12.0, and integer and decimal cells compare alike.
                                Double value = Double.valueOf(objValue.toString());
                                ActionParameterMapping actionParameterMapping = agileReportRuleInfoDTO.getRuleValue();
                                // An unknown mapping type leaves compareValue null, which
                                // alertField treats as no alert.
                                Double compareValue = null;
                                switch (actionParameterMapping.getType()) {
                                    case "row":
                                        // MapUtils.getDoubleValue yields 0.0 when the referenced
                                        // column is missing or not numeric, so the value is then
                                        // compared against zero.
                                        compareValue = MapUtils.getDoubleValue(data, actionParameterMapping.getValue());
                                        break;
                                    case "constant":
                                        // A constant that is not a number makes Double.valueOf
                                        // throw NumberFormatException, which ends the whole pass.
                                        compareValue = Double.valueOf(actionParameterMapping.getValue());
                                        break;
                                    default:
                                        break;
                                }
                                if (alertField(value, compareValue, agileReportRuleInfoDTO)) {
                                    data.put("alertShow", true);
                                }
                            }

                        }

                        break;
                }
            });
        });
    }

    /**
     * 报表规则 option 使用
     *
     * @param option
     * @param themeMapReport
     */
    @Override
    public void buildChartDataRule(Option option, List<Map<String, Object>> pageData, ThemeMapReport themeMapReport) {

        // The series go through a JSON round trip so that each one becomes a plain map whose keys
        // (type, name, data, format) can be read and extended with markPoint and markLine; the
        // edited list replaces the option's series at the end.
        List<Map<String, Object>> searsList = (List<Map<String, Object>>) JsonUtils.jsonToObject(JsonUtils.objectToString(option.getSeries()), List.class);
        for (int i = 0; i < searsList.size(); i++) {
            // Each series map is edited in place. Its position i is passed on because the
            // growth-rate branch of buildAlertShow only fires for the series at index 1.
            Map<String, Object> sears = searsList.get(i);
            if (!CHART_TYPE.contains(MapUtils.getString(sears, "type"))) {
                return;
            }
            //标记
            buildAlertShow(sears, pageData, themeMapReport, searsList, i);
            //辅助线
            buildMarkLine(sears, themeMapReport);
        }
        option.setSeries(searsList);

    }

    /**
     * Works on the typed chart model instead of option maps. For each series, bindAlertShow
     * attaches point info to its values and bindMarkLine attaches mark line names, both changing
     * the series objects in place.
     */
    @Override
    public void buildChartDataRule(ChartBase chartBase, ThemeMapReport themeMapReport) {
        for (ChartBaseSeries chartBarSeries : chartBase.getChartBaseSeries()) {
            if (!CHART_TYPE.contains(chartBarSeries.getType())) {
                return;
            }
            //标记
            bindAlertShow(chartBase, chartBarSeries, themeMapReport);
            //辅组线
            bindMarkLine(chartBarSeries, themeMapReport);
        }

    }

    /**
     * 处理标记与增长率
     *
     * @param chartBase
     * @param chartBarSeries
     * @param themeMapReport
     */
    private void bindAlertShow(ChartBase chartBase, ChartBaseSeries chartBarSeries, ThemeMapReport themeMapReport) {
        List<AgileReportRuleDTO> agileRules = themeMapReport.getAgileRule();
        if (CollectionUtils.isEmpty(agileRules)) {
            return;
        }
        for (AgileReportRuleDTO agileRule : agileRules) {
            switch (agileRule.getType()) {
                case "alertShow":
                    for (AgileReportRuleInfoDTO agileReportRuleInfoDTO : agileRule.getRules()) {
                        // For alertShow, a series needs one or two bar-type values. Series with no
                        // bar value, such as line-only series, and series with three or more skip
                        // the entry.
                        List<Value> barList = chartBarSeries.getValues().stream().filter(x -> StringUtils.equals("bar", x.getType())).collect(Collectors.toList());
                        if (CollectionUtils.isEmpty(barList) || barList.size() > 2) {
                            continue;
                        }

                        // The value of the rule's applyToField gets its own point info holding its
                        // matches and the percent and decimal format.
                        chartBarSeries.getValues().stream().forEach(pointValue -> {
                            if (!StringUtils.equals(agileReportRuleInfoDTO.getApplyToField(), pointValue.getName())) {
                                return;
                            }
                            List<Map<String, Object>> pointList = Lists.newArrayList();
                            // Data rows index the x axis. A match in row i becomes a point at
                            // xAxis i whose yAxis is the value itself, so the marker sits on that
                            // point.
                            for (int i = 0; i < chartBase.getDatas().size(); i++) {
                                Map<String, Object> data = chartBase.getDatas().get(i);
                                Object objValue = MapUtils.getObject(data, pointValue.getName());
                                // A null cell for this value name is skipped.
                                if (objValue != null && NumberUtil.isNumber(objValue.toString())) {
                                    Double value = Double.valueOf(objValue.toString());
                                    ActionParameterMapping actionParameterMapping = agileReportRuleInfoDTO.getRuleValue();
                                    Double compareValue = null;
                                    switch (actionParameterMapping.getType()) {
                                        case "row":
                                            compareValue = MapUtils.getDoubleValue(data, actionParameterMapping.getValue());
                                            break;
                                        case "constant":
                                            compareValue = Double.valueOf(actionParameterMapping.getValue());
                                            break;
                                        default:
                                            break;
                                    }
                                    if (alertField(value, compareValue, agileReportRuleInfoDTO)) {
                                        Map<String, Object> markMap = Maps.newHashMap();
                                        markMap.put("value", value);
                                        markMap.put("xAxis", i);
                                        markMap.put("yAxis", value);
                                        pointList.add(markMap);
                                    }


                                }
                            }
                            // A point info is set even when no row matched, which gives the value
                            // an empty point list.
                            ChartPointInfo chartPointInfo = new ChartPointInfo();
                            chartPointInfo.setPointValues(pointList);
                            ChartFormat chartFormat = new ChartFormat();
                            chartFormat.setPercent(pointValue.getPercent());
                            chartFormat.setDecimal(pointValue.getDecimal());
                            chartPointInfo.setFormat(chartFormat);
                            pointValue.setPointName(chartPointInfo);
                        });

                    }
                    break;
                // The growth rate is drawn over the second bar value, so only series with exactly
                // two bar values take it.
                case "growthRate":
                    List<Value> barList = chartBarSeries.getValues().stream().filter(x -> StringUtils.equals("bar", x.getType())).collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(barList) || barList.size() != 2) {
                        continue;
                    }
                    // The second bar value carries the labels. The growth figures come from the
                    // rules' own columns and are only positioned at this bar's height.
                    Value value = barList.get(1);
                    ChartPointInfo chartPointInfo = new ChartPointInfo();
                    List<Map<String, Object>> pointList = Lists.newArrayList();
                    ChartFormat pointFormat = new ChartFormat();
                    // Metadata fields for the report action, looked up below by each rule's
                    // applyToField to supply percent, decimal and decimalRule.
                    Map<String, MetadataField> fieldMap = ConvertGetAgileData.getAgileData(themeMapReport.getActionId(), themeMapReport.getApiMetadata());
                    //多个以最后一个为准
                    agileRule.getRules().stream().forEach(growRule -> {
                        MetadataField growMetadataField = fieldMap.get(growRule.getApplyToField());
                        if (growMetadataField != null) {
                            pointFormat.setDecimal(growMetadataField.getDecimal());
                            pointFormat.setPercent(growMetadataField.getPercent());
                        }

                        for (int i = 0; i < chartBase.getDatas().size(); i++) {
                            Map<String, Object> data = chartBase.getDatas().get(i);
                            Map<String, Object> pointMap = Maps.newHashMap();
                            // Without a percent on the field no point is produced, so a growth
                            // rule over a field with no percent adds nothing.
                            if (growMetadataField != null && StringUtils.isNotEmpty(growMetadataField.getPercent())) {
                                Object pointObj = MapUtils.getObject(data, growRule.getApplyToField());
                                if (pointObj instanceof Number) {
                                    // The BigDecimal is built from the number's string form, so
                                    // rounding works on the digits as printed: 0.1 stays exactly
                                    // 0.1.
                                    BigDecimal pointBigDecimal = new BigDecimal(String.valueOf(pointObj));
                                    // The scale is the field's decimal, defaulting to 3 places.
                                    // Example: 0.12345 gives 0.124 with "up" and 0.123 with "down"
                                    // or "round", and -0.12345 gives 0.124 with "absUp" and 0.123
                                    // with "absDown".
                                    int scaleNum = growMetadataField.getDecimal() == null ? 3 : growMetadataField.getDecimal().intValue();
                                    Double formatValue = null;
                                    if (StringUtils.isNotEmpty(growMetadataField.getDecimalRule())) {
                                        switch (growMetadataField.getDecimalRule()) {
                                            case "up":
                                                formatValue = pointBigDecimal.setScale(scaleNum, BigDecimal.ROUND_UP).doubleValue();
                                                break;
                                            case "down":
                                                formatValue = pointBigDecimal.setScale(scaleNum, BigDecimal.ROUND_DOWN).doubleValue();
                                                break;
                                            case "round":
                                                formatValue = pointBigDecimal.setScale(scaleNum, BigDecimal.ROUND_HALF_UP).doubleValue();
                                                break;
                                            case "absUp":
                                                pointBigDecimal = pointBigDecimal.abs();
                                                formatValue = pointBigDecimal.setScale(scaleNum, BigDecimal.ROUND_UP).doubleValue();
                                                break;
                                            case "absDown":
                                                pointBigDecimal = pointBigDecimal.abs();
                                                formatValue = pointBigDecimal.setScale(scaleNum, BigDecimal.ROUND_DOWN).doubleValue();
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        // An empty decimalRule rounds half up, the same as
                                        // "round".
                                        formatValue = pointBigDecimal.setScale(scaleNum, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    }
                                    pointMap.put("value", formatValue);
                                    pointMap.put("xAxis", i);
                                    // yAxis is this row's value of the second bar, so the growth
                                    // label is drawn at that bar's height.
                                    pointMap.put("yAxis", MapUtils.getObject(data, value.getName()));
                                    pointList.add(pointMap);
                                }
                            }
                        }
                    });
                    // The format comes from the last rule whose field was found; if none was
                    // found, pointFormat stays empty.
                    chartPointInfo.setFormat(pointFormat);
                    chartPointInfo.setPointValues(pointList);
                    value.setPointName(chartPointInfo);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 处理辅组线
     *
     * @param chartBarSeries
     * @param themeMapReport
     */
    private void bindMarkLine(ChartBaseSeries chartBarSeries, ThemeMapReport themeMapReport) {
        List<AgileReportRuleDTO> agileRules = themeMapReport.getAgileRule();
        if (CollectionUtils.isEmpty(agileRules)) {
            return;
        }
        // Only the first markLine rule in the list is used. Its entries are grouped by
        // applyToField and matched to series values by name.
        Optional<AgileReportRuleDTO> agileReportRuleOpt = agileRules.stream().filter(x -> StringUtils.equals("markLine", x.getType())).findFirst();
        if (agileReportRuleOpt.isPresent()) {
            AgileReportRuleDTO agileReportRule = agileReportRuleOpt.get();
            if (CollectionUtils.isNotEmpty(agileReportRule.getRules())) {

                // Entries with an empty applyToField are dropped before grouping, so they can
                // never match a value.
                Map<String, List<AgileReportRuleInfoDTO>> ruleMap = agileReportRule.getRules().stream().filter(t -> StringUtils.isNotEmpty(t.getApplyToField()))
                        .collect(Collectors.groupingBy(AgileReportRuleInfoDTO::getApplyToField));
                chartBarSeries.getValues().stream().forEach(value -> {
                    if (MapUtils.isNotEmpty(ruleMap) && ruleMap.containsKey(value.getName())) {
                        List<AgileReportRuleInfoDTO> agileDataRules =
                                ruleMap.get(value.getName());
                        if (CollectionUtils.isNotEmpty(agileDataRules)) {
                            List<String> markLineList = Lists.newArrayList();
                            // Each matching entry adds one marker name. Types other than avg, max
                            // and min add nothing, and repeated types add duplicates.
                            agileDataRules.stream().forEach(rule -> {
                                switch (rule.getType()) {
                                    case "avg":
                                        //平均值
                                        markLineList.add("average");
                                        break;
                                    case "max":
                                        //最大值
                                        markLineList.add("max");
                                        break;
                                    case "min":
                                        //最小值
                                        markLineList.add("min");
                                        break;
                                }
                            });
                            // The value gets the list even when no entry produced a name.
                            value.setMarkLine(markLineList);
                        }
                    }
                });
            }
        }
    }

    /**
     * 辅助线
     *
     * @param sears
     * @param themeMapReport
     */
    private void buildMarkLine(Map<String, Object> sears, ThemeMapReport themeMapReport) {

        List<AgileReportRuleDTO> agileRules = themeMapReport.getAgileRule();
        if (CollectionUtils.isEmpty(agileRules)) {
            return;
        }

        Optional<AgileReportRuleDTO> agileReportRuleOpt = agileRules.stream().filter(x -> StringUtils.equals("markLine", x.getType())).findFirst();
        if (agileReportRuleOpt.isPresent()) {
            Map<String, Object> markLineMap = Maps.newHashMap();
            List<Map<String, Object>> markLineList = Lists.newArrayList();
            AgileReportRuleDTO agileReportRule = agileReportRuleOpt.get();
            // The series map carries only a display name, so it is matched to a metadata field by
            // description, and that field's name then picks the rule group. Example: a series
            // named "Sales" matches a field described "Sales" with name "amt" and takes the
            // entries whose applyToField is "amt".
            String schemaName = MapUtils.getString(sears, "name");
            List<MetadataField> metadataFields = ConvertGetAgileData.getTargetFiled(themeMapReport.getActionId(),themeMapReport.getApiMetadata());
            // When no description matches, this new blank field is the one whose name is used for
            // the rule lookup.
            MetadataField markLineField = new MetadataField();
            for (MetadataField metadataField : metadataFields) {
                if (StringUtils.equals(schemaName, metadataField.getDescription())){
                    markLineField = metadataField;
                    break;
                }
            }
            List<AgileReportRuleInfoDTO> agileDataRules  = Lists.newArrayList();
            if (CollectionUtils.isNotEmpty(agileReportRule.getRules())) {

                Map<String, List<AgileReportRuleInfoDTO>> ruleMap = agileReportRule.getRules().stream().filter(t -> StringUtils.isNotEmpty(t.getApplyToField()))
                        .collect(Collectors.groupingBy(AgileReportRuleInfoDTO::getApplyToField));


                if (MapUtils.isNotEmpty(ruleMap) && ruleMap.containsKey(markLineField.getName())) {
                    agileDataRules=
                            ruleMap.get(markLineField.getName());
                }
            }
            if (CollectionUtils.isNotEmpty(agileDataRules)) {

                // Each entry becomes a {type, name} map, where name is the rule's own label and
                // type is "average", "max" or "min".
                agileDataRules.forEach(rule -> {
                    switch (rule.getType()) {
                        case "avg":
                            //平均值
                            Map<String, Object> avgMap = Maps.newHashMap();
                            avgMap.put("type", "average");
                            avgMap.put("name", rule.getName());
                            markLineList.add(avgMap);
                            break;
                        case "max":
                            //最大值
                            Map<String, Object> maxMap = Maps.newHashMap();
                            maxMap.put("type", "max");
                            maxMap.put("name", rule.getName());
                            markLineList.add(maxMap);
                            break;
                        case "min":
                            //最小值
                            Map<String, Object> minMap = Maps.newHashMap();
                            minMap.put("type", "min");
                            minMap.put("name", rule.getName());
                            markLineList.add(minMap);
                            break;
                    }
                });
            }

            // The markLine is written only when at least one entry produced a line, and all its
            // lines share one label setting at position insideEndTop.
            if (CollectionUtils.isNotEmpty(markLineList)) {
                markLineMap.put("data", markLineList);
                Map<String, Object> markLabelMap = Maps.newHashMap();
                markLabelMap.put("position", "insideEndTop");
                markLineMap.put("label", markLabelMap);
                sears.put("markLine", markLineMap);
            }
        }
    }

    /**
     * 标记
     *
     * @param sears
     * @param pageData
     * @param themeMapReport
     */
    private void buildAlertShow(Map<String, Object> sears, List<Map<String, Object>> pageData, ThemeMapReport themeMapReport, List<Map<String, Object>> searsList, int index) {
        List<AgileReportRuleDTO> agileRules = themeMapReport.getAgileRule();
        List<Map<String, Object>> markPointList = Lists.newArrayList();
        // The series data is read as a list; a series with empty data gets no markPoint.
        List<String> dataList = (List<String>) MapUtils.getObject(sears, "data");
        if (CollectionUtils.isNotEmpty(dataList)) {
            String growthRateField = "";
            // An alertShow rule marks only the series of its applyToField; the series is matched to
            // its field by display name, as for the mark line.
            String seriesField = ConvertGetAgileData.getTargetFiled(themeMapReport.getActionId(), themeMapReport.getApiMetadata()).stream()
                    .filter(x -> StringUtils.equals(MapUtils.getString(sears, "name"), x.getDescription())).map(MetadataField::getName).findFirst().orElse(null);
            // Point i of the series is paired with pageData row i, so pageData needs at least as
            // many rows as the series has points. "row" thresholds and growth values are read from
            // that row.
            for (int i = 0; i < dataList.size(); i++) {
                Object objValue = dataList.get(i);
                // Non-numeric points are skipped entirely, so neither alert nor growth marks are
                // placed there.
                if (NumberUtil.isNumber(objValue.toString())) {
                    Double value = Double.valueOf(objValue.toString());

                    Map<String, Object> compareMap = pageData.get(i);
                    if (!CollectionUtils.isEmpty(agileRules)) {
                        for (AgileReportRuleDTO agileRule : agileRules) {
                            switch (agileRule.getType()) {
                                case "alertShow":
                                    for (AgileReportRuleInfoDTO agileReportRuleInfoDTO : agileRule.getRules()) {
                                        // Entries for other fields are skipped, and so is every
                                        // entry when the series matched no field.
                                        if (seriesField == null || !seriesField.equals(agileReportRuleInfoDTO.getApplyToField())) {
                                            continue;
                                        }
                                        ActionParameterMapping actionParameterMapping = agileReportRuleInfoDTO.getRuleValue();
                                        Double compareValue = null;
                                        switch (actionParameterMapping.getType()) {
                                            case "row":
                                                compareValue = MapUtils.getDoubleValue(compareMap, actionParameterMapping.getValue());
                                                break;
                                            case "constant":
                                                compareValue = Double.valueOf(actionParameterMapping.getValue());
                                                break;
                                            default:
                                                break;
                                        }
                                        if (alertField(value, compareValue, agileReportRuleInfoDTO)) {
                                            Map<String, Object> markMap = Maps.newHashMap();
                                            markMap.put("value", value);
                                            markMap.put("xAxis", i);
                                            markMap.put("yAxis", value);
                                            markPointList.add(markMap);
                                        }
                                    }

                                    break;
                                case "growthRate":
                                    // Growth marks go only on the series at index 1 of the option,
                                    // and only when the option holds one or two bar series. They
                                    // are then placed at each numeric point of that series.
                                    List<Map<String, Object>> barList = searsList.stream().filter(x -> StringUtils.equals("bar", MapUtils.getString(x, "type"))).collect(Collectors.toList());
                                    if (CollectionUtils.isEmpty(barList) || barList.size() > 2 || index != 1) {
                                        continue;
                                    }
                                    String growthField = "";
                                    if (!CollectionUtils.isEmpty(agileRule.getRules())) {
                                        // Only the first rule entry names the growth column, and
                                        // the name is kept in growthRateField for the formatting
                                        // below. With no entries the name stays empty and the
                                        // value read is 0.0.
                                        growthField = agileRule.getRules().get(0).getApplyToField();
                                        growthRateField = growthField;
                                    }

                                    Double growthValue = MapUtils.getDoubleValue(compareMap, growthField);
                                    Map<String, Object> markMap = Maps.newHashMap();
                                    // value holds the growth figure to show; yAxis is the series
                                    // value at that point, so the label sits on it.
                                    markMap.put("value", growthValue);
                                    markMap.put("xAxis", i);
                                    markMap.put("yAxis", value);
                                    markPointList.add(markMap);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(markPointList)) {
                Map<String, Object> markPoint = Maps.newHashMap();
                markPoint.put("data", markPointList);

                // With a growth field, its metadata supplies percent and decimal; otherwise the
                // series' own format, if it has one, is reused for all marks.
                if (!StringUtils.isEmpty(growthRateField)) {
                    List<MetadataField> metadataFields = ConvertGetAgileData.getTargetFiled(themeMapReport.getActionId(), themeMapReport.getApiMetadata());
                    MetadataField growMetadataField = new MetadataField();
                    for (MetadataField metadataField : metadataFields) {
                        if (StringUtils.equals(growthRateField, metadataField.getName())) {
                            growMetadataField =  metadataField;
                            break;
                        }
                    }
                    Map<String, Object> formatMap = Maps.newHashMap();
                    // Rounding happens only when percent is set. It then applies to every numeric
                    // mark value, alert marks included, half up to the field's decimal places or 3
                    // by default, so 0.12345 becomes 0.123.
                    if (growMetadataField.getPercent() != null) {
                        formatMap.put("percent", growMetadataField.getPercent());
                        for (Map<String, Object> point : markPointList) {
                            Object pointObj = MapUtils.getObject(point, "value");
                            if (pointObj instanceof Number) {
                                BigDecimal pointBigDecimal = new BigDecimal(String.valueOf(pointObj));
                                int scaleNum = growMetadataField.getDecimal() == null ? 3 : growMetadataField.getDecimal().intValue();
                                Double formatValue = pointBigDecimal.setScale(scaleNum, BigDecimal.ROUND_HALF_UP).doubleValue();
                                point.put("value", formatValue);
                            }
                        }
                    }
                    if (growMetadataField.getDecimal() != null) {
                        formatMap.put("decimal", growMetadataField.getDecimal());
                    }
                    markPoint.put("format", formatMap);
                } else {
                    if (sears.containsKey("format")){
                        markPoint.put("format",MapUtils.getObject(sears,"format"));
                    }
                }
                sears.put("markPoint", markPoint);
            }
        }

    }


    /**
     * 判断进否报警
     *
     * @param value
     * @param compareValue
     * @param agileReportRuleInfoDTO
     * @return
     */
    private Boolean alertField(Double value, Double compareValue, AgileReportRuleInfoDTO agileReportRuleInfoDTO) {
        Boolean isShow = false;

        // A null or NaN threshold never alerts. Operations compare with Double.compareTo: value
        // 12.0 against 10.0 gives true for "gt" and false for "lt" and "eq", and any other
        // operation returns false.
        if (compareValue != null && !Double.isNaN(compareValue)) {
            switch (agileReportRuleInfoDTO.getOperation()) {
                case "gt":
                    isShow = value.compareTo(compareValue) > 0;
                    break;
                case "lt":
                    isShow = value.compareTo(compareValue) < 0;
                    break;
                case "eq":
                    isShow = value.compareTo(compareValue) == 0;
                    break;
            }
        }
        return isShow;
    }
}
