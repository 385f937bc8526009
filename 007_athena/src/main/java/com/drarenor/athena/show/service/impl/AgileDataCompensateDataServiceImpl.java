/*
 * Fills gaps in agile chart data so that a line chart has one row for every time step of the
 * report's dimension interval. compensateChartLineAgileData first infers a date pattern from the
 * rows' x-field values (getDateFormat, analyzeFormat, choseFormatArray). It then expands the
 * interval's "start#end" dates into labels in that pattern, stepping by the field's alias grain
 * (getIntervalNumByIntervalData, incrementalDate). Finally it merges the existing rows with those
 * labels, adding zero-valued rows for missing steps (compensationDataByParams). The pattern tables
 * and grain lists are shared constants, and no mutable state is kept between calls.
 */
package com.drarenor.athena.show.service.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.show.domain.BuildContext;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataAliasGrainDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDimensionInterval;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReport;
import com.drarenor.athena.show.domain.showDefine.ThemeMapReport;
import com.drarenor.athena.show.service.AgileDataCompensateDataService;
import com.google.common.collect.Lists;

import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;
import drarenor.chartsdk.beans.sdk.chart.Point;
import drarenor.chartsdk.beans.sdk.chart.Value;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AgileDataCompensateDataServiceImpl implements AgileDataCompensateDataService {

    private static final Logger log = LoggerFactory.getLogger(AgileDataCompensateDataServiceImpl.class);
    /**
     * Interval endpoints must be in this pattern; a parse failure yields no labels at all.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Candidate patterns used when a field has no usable alias grain.
     */
    private static final String[] POSSIBLE_DEFAULT_PATTERN = {"yyyy", "yyyy-MM", "yyyyMM", "yyyy/MM", "yyyy.MM", "M", "MM", "yyyy-MM", "MM'月'"};

    private static final String[] POSSIBLE_YEAR_PATTERN = {"yyyy"};

    private static final String[] POSSIBLE_MONTH_PATTERN = {"M", "MM", "yyyy-MM", "yyyyMM", "yyyy/MM", "yyyy.MM", "yyyy-MM", "MM'月'"};

    private static final String[] POSSIBLE_DAY_PATTERN = {"d", "dd", "yyyy-MM-d", "yyyy-MM-dd", "yyyyMMdd", "yyyy.MM.dd", "yyyy/MM/dd"};

    private static final String[] POSSIBLE_WEEK_PATTERN = {"w", "ww", "yyyy-w", "yyyy-ww", "yyyy.w", "yyyy/w"};

    private static final String[] POSSIBLE_QUARTER_PATTERN = {"Q", "yyyy-Q", "yyyy-MM", "yyyyMM", "yyyy/MM", "yyyy.MM", "MM", "yyyy-MM"};

    /**
     * Grain codes accepted from an alias grain; any other code falls back to the default patterns
     * and to monthly steps.
     */
    private static final List<String> GRAIN_ARRAY = Arrays.asList("y", "Q", "M", "W", "d");

    /**
     * Suffix words found by contains() in list order, so the first listed word present in a value
     * is the one used.
     */
    private static final List<String> GRAIN_NAME = Arrays.asList("年", "月", "日", "周", "季度", "週", "季");

    /**
     * Returns an empty list unless there are labels and no more rows than labels; otherwise the
     * result follows the label order.
     */
    @Override
    public List<Map<String, Object>> compensateChartLineAgileData(List<ChartBaseSeries> chartBaseSeriesList, BuildContext buildContext, List<Map<String, Object>> datas, ThemeMapReport themeMapReport, String field) {
        List<Map<String, Object>> compensationData = Lists.newArrayList();
        // Only the first row decides whether a grain suffix such as "月" is appended to the
        // generated labels. An empty datas list yields no labels, so nothing is filled.
        Object dateType = datas.isEmpty() ? null : datas.get(0).get(field);
        List<String> dateList = getIntervalNumByIntervalData(buildContext.getAgileReport(), dateType, field, getDateFormat(buildContext, datas, field));
        // 补零逻辑
        if(datas.size() <= dateList.size() && CollectionUtils.isNotEmpty(dateList)){
            compensationData = compensationDataByParams(datas,dateList,chartBaseSeriesList);
        }

        return compensationData;
    }

    /**
     * Derives one date pattern for the field from all non-null row values, returning "" for no
     * rows, or when link is "2" and the field has no alias grain.
     */
    private String getDateFormat(BuildContext buildContext, List<Map<String, Object>> datas, String field) {
        if (CollectionUtils.isEmpty(datas)) {
            return "";
        }
        AgileDataAliasGrainDTO grainDTO = null;
        String link = buildContext.getExecuteContext().getLink();
        if (CollectionUtils.isNotEmpty(buildContext.getAgileReport().getAliasGrain())) {
            grainDTO = buildContext.getAgileReport().getAliasGrain().stream().filter(aliasGrain -> StringUtils.equals(aliasGrain.getAlias(), field)).findFirst().orElse(null);
        }
        if (StringUtils.equals("2", link) && grainDTO == null) {
            return "";
        }
        AgileDataAliasGrainDTO finalGrainDTO = grainDTO;
        AtomicReference<String> choseFormat = new AtomicReference<>("");
        AtomicInteger index = new AtomicInteger(-1);
        datas.stream().forEach(data -> {
            Object dateType = data.get(field);
            if (dateType == null) {
                return;
            }
            // Strips the grain word from its last occurrence onward, e.g. "2023-05月" with month
            // grain becomes "2023-05", which analyzeFormat matches as "yyyy-MM".
            String grain = GRAIN_NAME.stream().filter(s -> dateType.toString().contains(s)).findFirst().orElse(null);
            String formatType = dateType.toString();
            if (StringUtils.isNotEmpty(grain)) {
                int lastIndex = formatType.lastIndexOf(grain);
                // 如果找到了粒度名称
                if (lastIndex != -1) {
                    // 截取从开头到找到的字的位置
                    formatType = formatType.substring(0, lastIndex);
                }
            }

            String[] formatArray = choseFormatArray(finalGrainDTO);
            String format = analyzeFormat(formatType, finalGrainDTO);
            int fieldIndex = Arrays.asList(formatArray).indexOf(format);
            // Across rows, keeps the format whose position in the candidate array is lowest,
            // replacing it whenever a later row's format sits earlier.
            if (index.get() == -1 || fieldIndex < index.get()) {
                choseFormat.set(format);
                index.set(fieldIndex);
            }
        });
        return choseFormat.get();
    }

    /**
     * Expands the first dimension-interval entry, "yyyy-MM-dd#yyyy-MM-dd", into labels from start
     * to end inclusive. A null dateType, missing or empty interval data, a missing "#", or an
     * unparsable date each yields an empty list.
     */
    public List<String> getIntervalNumByIntervalData(AgileReport agileReport, Object dateType, String field, String format) {
        if (dateType == null) {
            return new ArrayList<>();
        }

        if (agileReport != null && agileReport.getDimensionInterval() != null) {
            // The interval object is serialised and read back to get it as an
            // AgileDimensionInterval.
            String intervalJson = JsonUtils.objectToString(agileReport.getDimensionInterval());
            log.info("getIntervalNumByIntervalData is param:{}", intervalJson);

            AgileDimensionInterval dimensionInterval = JsonUtils.jsonToObject(intervalJson, AgileDimensionInterval.class);
            if (CollectionUtils.isEmpty(dimensionInterval.getData())) {
                return new ArrayList<>();
            }
            String param = dimensionInterval.getData().get(0).getInterval();
            if (param != null && param.contains("#")) {
                String[] dates = param.split("#");
                if (dates.length != 2) {
                    log.error("Interval does not contain two dates: {}", param);
                    return new ArrayList<>();
                }
                AgileDataAliasGrainDTO grainDTO = null;
                if (CollectionUtils.isNotEmpty(agileReport.getAliasGrain())) {
                    grainDTO = agileReport.getAliasGrain().stream().filter(aliasGrain -> StringUtils.equals(aliasGrain.getAlias(), field)).findFirst().orElse(null);
                }
                LocalDate startDate;
                LocalDate endDate;
                try {
                    startDate = LocalDate.parse(dates[0], DATE_FORMATTER);
                    endDate = LocalDate.parse(dates[1], DATE_FORMATTER);
                } catch (Exception e) {
                    log.error("Error parsing dates: ", e);
                    return new ArrayList<>();
                }

                List<String> months = new ArrayList<>();
                // Example with month grain, format "yyyy-MM" and dateType "2023-01月":
                // "2023-01-15#2023-03-10" gives "2023-01月", "2023-02月" and "2023-03月". The steps
                // go 01-15, 02-01 and 03-01, and 04-01 ends the loop.
                while (!startDate.isAfter(endDate)) {
                    try {
                        String grain = GRAIN_NAME.stream().filter(s -> dateType.toString().contains(s)).findFirst().orElse(null);
                        if (!StringUtils.isEmpty(format)) {
                            String transDate = startDate.format(DateTimeFormatter.ofPattern(Objects.requireNonNull(format)));
                            if (StringUtils.isNotEmpty(grain)) {
                                transDate = transDate + (grain == null ? "" : grain);
                            }
                            months.add(transDate);
                            startDate = incrementalDate(startDate, grainDTO);
                        } else {
                            // Without a format no label can be built, so the whole list is
                            // dropped.
                            months = Lists.newArrayList();
                            break;
                        }
                    } catch (Exception e) {
                        log.error("补齐敏捷数据日期异常：{}", e.getMessage());
                        // On a formatting error the loop stops, and the labels built so far are
                        // still returned.
                        break;
                    }
                }
                return months;
            } else {
                log.error("Invalid interval format: {}", param);
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }

    }



    /**
     * Needs at least one series whose first point names the x-key. Rows are matched to labels by
     * String.valueOf of their x-value. Rows whose x-value is not among the labels are left out of
     * the result.
     */
    private List<Map<String,Object>> compensationDataByParams(List<Map<String,Object>> params,List<String> intervalList,
                                                            List<ChartBaseSeries> chartBaseSeriesList){
        String xKey= chartBaseSeriesList.get(0).getPoints().get(0).getName();
        List<Map<String,Object>> result = new ArrayList<>();
        // 将 params 转换为以 xKey 的值为键的 Map，方便查询
        Map<String, Map<String, Object>> collectMap = params.stream()
                .collect(Collectors.toMap(
                        map -> String.valueOf(map.get(xKey)),
                        Function.identity(),
                        (existing, replacement) -> existing // 如果有重复的键，选择已存在的值
                ));

        for (String monthString : intervalList) {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> monthData= collectMap.getOrDefault(monthString,null);
            if (monthData == null){
                //补零
                map.put(xKey,monthString);
                // A gap row gets 0.0 for every value name of every series, so each line has a
                // point at that step.
                chartBaseSeriesList.stream().forEach(chartBaseSeries -> {
                    List<Value> value = chartBaseSeries.getValues();
                    value.stream().forEach(value1 -> map.put(value1.getName(), 0.0d));
                });
                result.add(map);
            }else {
                result.add(monthData);
            }

        }
        return result;
    }

    /**
     * Tries every pattern of the grain's array and returns the last one that parses the value, or
     * "" if none does. Each failed pattern is logged, and none of the earlier matches stop the
     * loop.
     */
    public static String analyzeFormat(Object date, AgileDataAliasGrainDTO aliasGrain) {
        String formatResult = "";
        for (String pattern : choseFormatArray(aliasGrain)) {
            try {
                // 创建 DateTimeFormatter 对象
                DateTimeFormatter ofPattern = DateTimeFormatter.ofPattern(pattern);
                // 尝试按该格式解析日期字符串
                ofPattern.parse(date.toString());
                formatResult = pattern;
            } catch (DateTimeParseException e) {
                log.error("analyzeFormat error:{}", e.getMessage());
            }
        }
        return formatResult;
    }

    /**
     * Falls back to the default patterns when the alias grain is null, has an empty alias, or uses
     * a code outside GRAIN_ARRAY. The same test is repeated in incrementalDate so both stay
     * consistent.
     */
    public static String[] choseFormatArray(AgileDataAliasGrainDTO aliasGrain) {
        if (aliasGrain == null || StringUtils.isEmpty(aliasGrain.getAlias()) || !GRAIN_ARRAY.contains(aliasGrain.getGrain())) {
            return POSSIBLE_DEFAULT_PATTERN;
        }
        switch (aliasGrain.getGrain()) {
            case "W":
                return POSSIBLE_WEEK_PATTERN;
            case "d":
                return POSSIBLE_DAY_PATTERN;
            case "Q":
                return POSSIBLE_QUARTER_PATTERN;
            case "y":
                return POSSIBLE_YEAR_PATTERN;
            case "M":
            default:
                return POSSIBLE_MONTH_PATTERN;
        }
    }

    /**
     * 获得下一个日期
     */
    public static LocalDate incrementalDate(LocalDate startDate, AgileDataAliasGrainDTO aliasGrain) {
        LocalDate incrementalDate = null;
        if (aliasGrain == null || StringUtils.isEmpty(aliasGrain.getAlias()) || !GRAIN_ARRAY.contains(aliasGrain.getGrain())) {
            // With no usable grain, the date steps to the first day of the next month, as for
            // grain "M".
            return startDate.plusMonths(1).withDayOfMonth(1);
        }
        switch (aliasGrain.getGrain()) {
            case "W":
                incrementalDate = startDate.plusWeeks(1);
                break;
            case "d":
                incrementalDate = startDate.plusDays(1);
                break;
            case "Q":
                // Quarters step to the first day of the next quarter.
                incrementalDate = startDate.withDayOfMonth(1).withMonth((startDate.getMonthValue() - 1) / 3 * 3 + 1).plusMonths(3);
                break;
            case "y":
                // Steps to January 1 of the next year, so a mid-year start date is aligned after
                // the first step.
                incrementalDate = startDate.plusYears(1).withDayOfYear(1);
                break;
            case "M":
            default:
                // The month step also resets the day to the first, so labels stay one per month
                // whatever the start day.
                incrementalDate = startDate.plusMonths(1).withDayOfMonth(1);
        }
        return incrementalDate;
    }

}
