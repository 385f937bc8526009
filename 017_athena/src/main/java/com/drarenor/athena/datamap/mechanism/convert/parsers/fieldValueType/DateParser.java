/*
 * Filters a JSON array of rows, keeping those whose date field meets a condition against either a
 * fixed date or a day offset from today. parse first hands the list to the right-condition parser
 * from MechanismParserFactory and may return that result directly. Otherwise it resolves the right
 * to bound, plus the from bound for between, into Dates, and execCondition tests each row through
 * isSatisfyCond. Rows and bounds all resolve to midnight of their date, so comparisons are by
 * calendar day.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers.fieldValueType;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.datamap.mechanism.convert.CustomFuncResult;
import com.drarenor.athena.datamap.mechanism.convert.MechanismParserFactory;
import com.drarenor.athena.mechanism.common.MechanismEnum;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;

import java.text.ParseException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Slf4j
@Service
public class DateParser implements FieldValueTypeParser {

    @Autowired
    MechanismParserFactory mechanismParserFactory;

    @Override
    public boolean accept(String dataType) {
        return MechanismEnum.FieldValueType.DATE.getCode().equalsIgnoreCase(dataType);
    }

    @Override
    public JSONArray parse(MechanismConditionConfig conditionConfig, JSONArray metaDataList) {
        JSONArray result = new JSONArray();

        // 1、优先解析右侧条件
        CustomFuncResult rightCondResult = mechanismParserFactory.getRightCondParserByType(conditionConfig.getRightCondType())
                .preParse(conditionConfig, metaDataList);
        if (!rightCondResult.getIsNeedNextJudge()) {
            return rightCondResult.getMetaDataList();
        }

        // 2、左侧分表获取值判断
        String opType = conditionConfig.getOpType();
        Date rightToDate;
        Date rightFromDate = null;
        try {
            MechanismVariable rightTo = conditionConfig.getRight().getTo();
            Object rightToValueObj = rightTo.getValue();
            String currentDateType = conditionConfig.getRight().getType();
            // A value that starts with a four-digit year, e.g. "2024-01-15", is read as a date.
            // Anything else, e.g. "3" or "3.0", is a day count: only the part before the first /
            // or . is kept, and it is added to the start of today.
            if (rightToValueObj.toString().matches("^[1-9][0-9]{3}.[0-9]{1,2}.[0-9]{1,2}.*$")) {
                rightToDate = convertStringToDate(rightToValueObj.toString());
            } else {
                Integer rightToOffsetValue = Integer.valueOf(rightToValueObj.toString().split("[/.]")[0]);
                rightToDate = getOffsetDate(currentDateType, rightToOffsetValue);
            }
            // 右侧是否取相差值区间
            if (opType.equals(MechanismEnum.OperateType.BETWEEN.getCode())) {
                MechanismVariable rightFrom = conditionConfig.getRight().getFrom();
                Object rightFromValueObj = rightFrom.getValue();
                if (rightFromValueObj.toString().matches("^[1-9][0-9]{3}.[0-9]{1,2}.[0-9]{1,2}.*$")) {
                    rightFromDate = convertStringToDate(rightFromValueObj.toString());
                } else {
                    Integer rightToOffsetValue = Integer.valueOf(rightFromValueObj.toString().split("[/.]")[0]);
                    rightFromDate = getOffsetDate(currentDateType, rightToOffsetValue);
                }
            }
        } catch (Exception e) {
            log.error("DateParser.parse 右侧条件判断值转换失败，入参：{}", conditionConfig);
            return result;
        }

        String dataName = conditionConfig.getLeft().getData_name();
        result.addAll(execCondition(opType, dataName, rightFromDate, rightToDate, metaDataList));
        return result;
    }

    private JSONArray execCondition(String opType, String dataName, Date rightFromValue, Date rightToValue, JSONArray metaDataList) {
        if (CollectionUtils.isEmpty(metaDataList)) {
            return new JSONArray();
        }

        // Each row is serialised and reparsed to get a JSONObject whatever its original type. The
        // kept rows are round-tripped again into a new JSONArray in their original order.
        List<Object> resultList = metaDataList.stream().filter(v -> {
            JSONObject metaDataObj = JSON.parseObject(JSON.toJSONString(v));
            String sourceValue = null;
            try {
                sourceValue = metaDataObj.getString(dataName);
            } catch (Exception e) {
                log.warn("NumericParser.parse 表格数据转换失败，数据为：{}", v);
            }
            // A missing field gives a null sourceValue, which convertStringToDate maps to null, so
            // that row is dropped.
            return isSatisfyCond(opType, sourceValue, rightFromValue, rightToValue);
        }).collect(Collectors.toList());
        return JSONArray.parseArray(JSON.toJSONString(resultList));
    }

    /**
     * @param opType
     * @param sourceValue
     * @param rightFromDate
     * @param rightToDate
     * @return boolean
     * @description 判断是否符合条件
     */
    private Boolean isSatisfyCond(String opType, String sourceValue, Date rightFromDate, Date rightToDate) {


        Date sourceDate;
        try {
            // Impossible calendar values, e.g. month 13 from "2024-13-01", make LocalDate.of throw
            // DateTimeException, and such a row counts as not matching.
            sourceDate = convertStringToDate(sourceValue);
        } catch (DateTimeException e) {
            return Boolean.FALSE;
        }
        if (sourceDate == null) return Boolean.FALSE;

        // Date.compareTo returns only -1, 0 or 1, so each case can test those exact values.
        int toResult = sourceDate.compareTo(rightToDate);
        switch (opType) {
            // sourceDate = rightToDate
            case "eq":
                return toResult == 0;
            // sourceDate < rightToDate
            case "lt":
                return toResult == -1;
            // sourceDate > rightToDate
            case "gt":
                return toResult == 1;
            // sourceDate <= rightToDate
            case "lte":
                return toResult == -1 || toResult == 0;
            // sourceDate >= rightToDate
            case "gte":
                return toResult == 1 || toResult == 0;
            // rightFromDate <= sourceDate <= rightToDate
            case "between":
                int fromResult = sourceDate.compareTo(rightFromDate);
                return (fromResult == 1 || fromResult == 0) && (toResult == - 1|| toResult == 0);
            default:
                return Boolean.FALSE;
        }

    }

    /**
     * 时间格式字符串转换
     *
     * @param sourceValue
     * @return
     */
    private Date convertStringToDate(String sourceValue) {
        // Null or empty text, and text that does not begin with a year-like pattern, both give
        // null, which the callers treat as no match.
        if (ObjectUtils.isEmpty(sourceValue)) return null;
        // 判断是否为yyyy-MM-dd或yyyy/MM/dd格式
        if (!sourceValue.matches("^[1-9][0-9]{3}.[0-9]{1,2}.[0-9]{1,2}.*$")) {
            return null;
        }

        Date sourceDate;

        // All-digit text is read from its first eight characters as yyyyMMdd, e.g.
        // "20240115093000" gives 15 January 2024 at midnight.
        if (sourceValue.matches("[\\d]+")){
            if (sourceValue.length() < 8) return null;
            try {
                sourceDate = DateUtils.parseDate(sourceValue.substring(0, 8), "yyyyMMdd");
            } catch (ParseException e) {
                log.error("DateParser.isSatisfyCond 时间转换失败，表格数据为{}", sourceValue);
                return null;
            }
        } else {
            // Other text is split at each non-digit, so "2024/1/5 08:00" yields 2024, 1 and 5 as
            // year, month and day, turned into midnight in the system default zone.
            String[] split = sourceValue.split("[^\\d]");
            LocalDate sourceLocalDate = LocalDate.of(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
            sourceDate = Date.from(sourceLocalDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        return sourceDate;
    }

    /**
     * @param currentDateType
     * @param offsetValue
     * @return java.util.Date
     * @description 获得offset日期偏移
     */
    private Date getOffsetDate(String currentDateType, Integer offsetValue) {
        // Only current_day is handled: it adds offsetValue days to the start of today, so 0 gives
        // today at midnight and -1 gives yesterday. Any other type returns null.
        switch (currentDateType) {
            case "current_day":
                DateTime currentDay = DateUtil.beginOfDay(DateUtil.date());
                return DateUtils.addDays(new Date(currentDay.getTime()), offsetValue);
            default:
                return null;
        }
    }

    /**
     * Returns FALSE for every input.
     */
    @Override
    public Boolean isBothEqual(Object sourceValue, Object rightFrom, Object rightTo, String opType) {
        return Boolean.FALSE;
    }
}
