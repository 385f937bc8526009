/*
 * Turns a rule JSON document into typed step and order objects for the execution engine. parseStep
 * walks the "step" array and sends each entry, by its "technique" string, to a private parser;
 * each parser fills the StepElement it was given and returns that same instance. Some of those
 * parsers fill in default values that the JSON leaves out. The filter parsers build a tree of
 * FilterItem objects by recursion. Every public method catches any exception, logs it and returns
 * null, so a malformed step makes the whole step list null rather than partial.
 */
package com.drarenor.athena.executionengine.trans.util;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.trans.pojo.dto.CalculateRuleDto;
import com.drarenor.athena.executionengine.trans.pojo.element.AddColumnElement;
import com.drarenor.athena.executionengine.trans.pojo.element.CollectCondition;
import com.drarenor.athena.executionengine.trans.pojo.element.FilterItem;
import com.drarenor.athena.executionengine.trans.pojo.element.JoinSelectElement;
import com.drarenor.athena.executionengine.trans.pojo.element.NumberRangeRuleElement;
import com.drarenor.athena.executionengine.trans.pojo.element.OrderElement;
import com.drarenor.athena.executionengine.trans.pojo.element.RuntimeInfoElement;
import com.drarenor.athena.executionengine.trans.pojo.element.Statistic;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 规则分析工具类
 */
public class TransAnalysisUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransAnalysisUtils.class);

    /**
     *  规则版本
     */
    public static String getVersion(JSONObject jsonObject){
        // Stays declared outside the try so that both the normal path and the catch block can
        // assign the single returned value.
        String version;
        try{
            version = jsonObject.getString("version");
            // A missing "version" key yields "1". An explicit value, such as "2", is returned
            // unchanged.
            version = version!=null?version:"1";
        }catch (Exception e){
            // Only a failure here, such as a null jsonObject, yields null. Callers therefore see
            // null only for an unreadable rule, never for a rule that simply omits the version.
            LOGGER.error("解析rule读取version:{},异常:{}",jsonObject,e);
            version = null;
        }
        return version;
    }

    /**
     *  规则step
     */
    public static List<StepElement> parseStep(JSONObject jsonObject){
        List<StepElement> dataElementList;
        try{
            // When the "step" key is absent, getJSONArray returns null and the call on it throws;
            // the catch below then turns that into a null result.
            List<JSONObject> ruleList = jsonObject.getJSONArray("step").toJavaList(JSONObject.class);
            if(CollectionUtils.isEmpty(ruleList)){
                // An empty step array also returns null, not an empty list, so callers cannot tell
                // "no steps" apart from "unparseable steps".
                return null;
            }
            dataElementList = new ArrayList<>();
            for(JSONObject ruleObj:ruleList){
                StepElement stepElement = new StepElement();
                // The technique is stored before the dispatch below because every branch reads it
                // back through getTechnique.
                String technique = ruleObj.getString("technique");
                stepElement.setTechnique(technique);
                String stepName = ruleObj.getString("name");
                // An empty name stops the loop and returns the steps parsed before this one. A
                // missing name throws here and is caught below, so the whole result becomes null.
                if(stepName.isEmpty()){
                    LOGGER.error("解析rule-step规则失败，step name为空", stepName);
                    break;
                }
                stepElement.setName(stepName);
                // Matching is case-sensitive for every technique except "union", which uses
                // equalsIgnoreCase. A step with technique "Filter" would therefore fall through to
                // the final else and carry only its name and technique.
                if("group".equals(stepElement.getTechnique())){
                    // Each sub-parser mutates and returns the same stepElement. Any exception
                    // inside one of them reaches the catch below, so one bad step discards every
                    // step.
                    dataElementList.add(parseGroup(ruleObj, stepElement));
                }else if("filter".equals(stepElement.getTechnique())){
                    dataElementList.add(parseFilter(ruleObj, stepElement));
                }else if("polymerize".equals(stepElement.getTechnique())){
                    dataElementList.add(parseCollect(ruleObj, stepElement));
                }else if("mechanism".equals(stepElement.getTechnique())){
                    dataElementList.add(parseMechanism(ruleObj, stepElement));
                }else if("distinct".equals(stepElement.getTechnique())){
                    dataElementList.add(parseDistinct(ruleObj, stepElement));
                }else if("calculate".equals(stepElement.getTechnique())){
                    dataElementList.add(parseCalculate(ruleObj, stepElement));
                }else if("input".equals(stepElement.getTechnique())){
                    dataElementList.add(parseInput(ruleObj, stepElement));
                }else if("join".equals(stepElement.getTechnique())){
                    dataElementList.add(parseJoin(ruleObj, stepElement));
                }else if("spread".equals(stepElement.getTechnique())){
                    // "spread" steps need no settings beyond name and technique, so the element is
                    // added as it is.
                    dataElementList.add(stepElement);
                } else if("numberRange".equals(stepElement.getTechnique())) {
                    dataElementList.add(parseNumberRange(ruleObj, stepElement));
                }else if("getRuntimeInfo".equals(stepElement.getTechnique())) {
                    dataElementList.add(parseGetRuntimeInfo(ruleObj, stepElement));
                }else if("addColumn".equals(stepElement.getTechnique())) {
                    dataElementList.add(parseAddColumn(ruleObj, stepElement));
                }else if("truncateKey".equals(stepElement.getTechnique())) {
                    dataElementList.add(stepElement);
                }else if("chooseColumn".equals(stepElement.getTechnique())) {
                    // chooseColumn keeps the raw "fields" JSON array as given, unlike distinct and
                    // group, which convert their fields to a List of String.
                    stepElement.setFields(ruleObj.getJSONArray("fields"));
                    stepElement.setType(ruleObj.getString("type"));
                    dataElementList.add(stepElement);
                }else if ("union".equalsIgnoreCase(stepElement.getTechnique())) {
                    stepElement.setType(ruleObj.getString("type"));
                    // union reads the same data_lt/data_rt keys as join but sets them even when
                    // empty or null, and it parses no field lists.
                    String dataLeft = ruleObj.getString("data_lt");
                    String dataRight = ruleObj.getString("data_rt");
                    stepElement.setDataLt(dataLeft);
                    stepElement.setDataRt(dataRight);
                    dataElementList.add(stepElement);
                }else {
                    // Unknown techniques are kept rather than rejected. They pass through with
                    // only technique and name set.
                    dataElementList.add(stepElement);
                }
                if(stepElement == null){
                    LOGGER.error("解析rule-step规则失败，step name: {}", stepName);
                    break;
                }
            }
        }catch (Exception e){
            LOGGER.error("解析rule-step规则:{},异常:{}",jsonObject,e);
            dataElementList = null;
        }
        return dataElementList;
    }

    /**
     * Requires a "rule" array; if it is absent the call throws and parseStep's catch nulls the
     * whole step list.
     */
    private static StepElement  parseAddColumn(JSONObject ruleObject, StepElement stepElement) {
        List<JSONObject> addColumnRules = ruleObject.getJSONArray("rule").toJavaList(JSONObject.class);
        List<AddColumnElement> rules = new ArrayList<>();
        for (JSONObject ruleObj : addColumnRules) {
            AddColumnElement addColumnElement = new AddColumnElement();
            Object value = ruleObj.get("value");
            Object valueType = ruleObj.get("value_type");
            Object type = ruleObj.get("type");
            Object newField = ruleObj.get("newField");
            // Missing newField, type and value_type become empty strings, so later code can
            // compare them without null checks.
            addColumnElement.setNewField(newField == null ? "" : String.valueOf(newField));
            addColumnElement.setType(type == null ? "" : String.valueOf(type));
            addColumnElement.setValueType(valueType == null ? "" : String.valueOf(valueType));
            // value alone keeps null when absent. This lets a missing value be told apart from an
            // explicit empty one. Non-string JSON values are stringified, so 5 becomes "5".
            addColumnElement.setValue(value == null ? null : String.valueOf(value));
            rules.add(addColumnElement);
        }
        stepElement.setRules(rules);
        return stepElement;
    }

    /**
     *  规则order
     */
    public static List<OrderElement> parseOrder(JSONObject jsonObject){
        List<OrderElement> orderElementList;
        try{
            // Reads the "order" array independently of "step". Its absence or emptiness gives
            // null, just as in parseStep.
            List<JSONObject> orderList = jsonObject.getJSONArray("order").toJavaList(JSONObject.class);
            if(CollectionUtils.isEmpty(orderList)){
                return null;
            }
            orderElementList = new ArrayList<>();
            for(JSONObject orderObj:orderList){
                OrderElement orderElement = new OrderElement();
                // Each entry becomes a from/to pair, stored as given with no check that the names
                // match existing steps.
                orderElement.setFrom(orderObj.getString("from"));
                orderElement.setTo(orderObj.getString("to"));
                orderElementList.add(orderElement);
            }
        }catch (Exception e){
            LOGGER.error("解析rule规则:{},异常:{}",jsonObject,e);
            orderElementList = null;
        }
        return orderElementList;
    }

    /**
     * 解析拼接节点数据
     */
    private static StepElement parseJoin(JSONObject ruleObject, StepElement joinStepElement) {
        // The join type string is stored as given. Interpreting it is left to the code that runs
        // join steps.
        String type = ruleObject.getString("type");
        joinStepElement.setType(type);
        String dataLeft = ruleObject.getString("data_lt");
        String dataRight = ruleObject.getString("data_rt");
        Boolean enableOnFieldCompletion = ruleObject.getBoolean("enable_on_field_completion");
        List<String> leftFields = null;
        // containsKey is checked first because getJSONArray on a missing key returns null and
        // toJavaList would then throw.
        if (ruleObject.containsKey("left_fields")) {
            leftFields = ruleObject.getJSONArray("left_fields").toJavaList(String.class);
        }
        List<String> rightFields = null;
        if (ruleObject.containsKey("right_fields")) {
            rightFields = ruleObject.getJSONArray("right_fields").toJavaList(String.class);
        }
        List<JSONObject> selectLtFields = null;
        List<JSONObject> selectRtFields = null;
        if (ruleObject.containsKey("select_lt_fields")) {
            selectLtFields = ruleObject.getJSONArray("select_lt_fields").toJavaList(JSONObject.class);
        }
        if (ruleObject.containsKey("select_rt_fields")) {
            selectRtFields = ruleObject.getJSONArray("select_rt_fields").toJavaList(JSONObject.class);
        }
        // Empty or missing data_lt/data_rt are skipped, so the element keeps whatever value it had
        // before (its default) instead of being set to "" or null.
        if(StringUtils.isNotEmpty(dataLeft)){
            joinStepElement.setDataLt(dataLeft);
        }
        if(StringUtils.isNotEmpty(dataRight)){
            joinStepElement.setDataRt(dataRight);
        }
        List<JoinSelectElement> selectLtFieldList = null;
        if (ruleObject.containsKey("select_lt_fields")) {
            selectLtFieldList = new ArrayList<>();
            for(JSONObject selectLtFieldObj:selectLtFields){
                JoinSelectElement joinSelectElement = new JoinSelectElement();
                // Each select entry maps a source "field" to an output "newField". Either may be
                // null if the key is missing.
                joinSelectElement.setField(selectLtFieldObj.getString("field"));
                joinSelectElement.setNewField(selectLtFieldObj.getString("newField"));
                selectLtFieldList.add(joinSelectElement);
            }
        }
        List<JoinSelectElement> selectRtFieldList = null;
        if (ruleObject.containsKey("select_rt_fields")) {
            selectRtFieldList = new ArrayList<>();
            for(JSONObject selectRtFieldObj:selectRtFields){
                JoinSelectElement joinSelectElement = new JoinSelectElement();
                joinSelectElement.setField(selectRtFieldObj.getString("field"));
                joinSelectElement.setNewField(selectRtFieldObj.getString("newField"));
                selectRtFieldList.add(joinSelectElement);
            }
        }
        // For example, {"type":"left"} with no flag yields false, and leaves the select and key
        // field lists null.
        joinStepElement.setEnableOnFieldCompletion(enableOnFieldCompletion == null ? false : enableOnFieldCompletion);
        joinStepElement.setSelectLtFields(selectLtFieldList);
        joinStepElement.setSelectRtFields(selectRtFieldList);
        joinStepElement.setLeftFields(leftFields);
        joinStepElement.setRightFields(rightFields);
        return joinStepElement;
    }

    /**
     * Every value here is read as a string, bounds included. A bound of 10 becomes "10"; its type
     * keys (lowerType, lowerDataType and so on) are kept alongside for later interpretation.
     */
    private static StepElement parseNumberRange(JSONObject ruleObject, StepElement numberRangeStepElement) {
        String newField = ruleObject.getString("newField");
        String column = ruleObject.getString("column");
        // The default value and its two type keys apply when no range rule matches. They are
        // stored as given, with no default of their own.
        String defaultValue = ruleObject.getString("defaultValue");
        String defaultValueType = ruleObject.getString("defaultValueType");
        String defaultValueDataType = ruleObject.getString("defaultValueDataType");
        // A "rule" array is required. Its absence throws and nulls the whole step list in
        // parseStep.
        List<JSONObject> numberRangeRules = ruleObject.getJSONArray("rule").toJavaList(JSONObject.class);
        List<NumberRangeRuleElement> rules = new ArrayList<>();
        for (JSONObject ruleObj : numberRangeRules) {
            NumberRangeRuleElement numberRangeRuleElement = new NumberRangeRuleElement();
            numberRangeRuleElement.setLower(ruleObj.getString("lower"));
            numberRangeRuleElement.setLowerType(ruleObj.getString("lowerType"));
            numberRangeRuleElement.setLowerDataType(ruleObj.getString("lowerDataType"));
            numberRangeRuleElement.setUpper(ruleObj.getString("upper"));
            numberRangeRuleElement.setUpperType(ruleObj.getString("upperType"));
            numberRangeRuleElement.setUpperDataType(ruleObj.getString("upperDataType"));
            numberRangeRuleElement.setValue(ruleObj.getString("value"));
            // decision is copied verbatim per range. This method does not check that the bounds
            // are ordered or that ranges do not overlap.
            numberRangeRuleElement.setDecision(ruleObj.getString("decision"));
            numberRangeRuleElement.setValueType(ruleObj.getString("valueType"));
            numberRangeRuleElement.setValueDataType(ruleObj.getString("valueDataType"));
            rules.add(numberRangeRuleElement);
        }
        numberRangeStepElement.setNewField(newField);
        numberRangeStepElement.setColumn(column);
        numberRangeStepElement.setDefaultValue(defaultValue);
        numberRangeStepElement.setRule(rules);
        numberRangeStepElement.setDefaultValueType(defaultValueType);
        numberRangeStepElement.setDefaultValueDataType(defaultValueDataType);
        return numberRangeStepElement;
    }

    /**
     * 解析获取运行信息计算节点数据
     */
    private static StepElement parseGetRuntimeInfo(JSONObject ruleObject, StepElement getRuntimeInfoStepElement) {
        // Requires a "rule" array, one entry per runtime value to write into a new field.
        List<JSONObject> runtimeInfoRules = ruleObject.getJSONArray("rule").toJavaList(JSONObject.class);
        List<RuntimeInfoElement> rules = new ArrayList<>();
        for (JSONObject ruleObj : runtimeInfoRules) {
            RuntimeInfoElement runtimeInfoElement = new RuntimeInfoElement();
            Object format = ruleObj.get("format");
            Object infoType = ruleObj.get("infoType");
            Object newField = ruleObj.get("newField");
            Object method = ruleObj.get("method");
            // All four attributes fall back to "" when missing, so none of them is null on the
            // element.
            runtimeInfoElement.setFormat(format == null ? "" : String.valueOf(format));
            runtimeInfoElement.setInfoType(infoType == null ? "" : String.valueOf(infoType));
            runtimeInfoElement.setNewField(newField == null ? "" : String.valueOf(newField));
            runtimeInfoElement.setMethod(method == null ? "" : String.valueOf(method));
            rules.add(runtimeInfoElement);
        }
        getRuntimeInfoStepElement.setRuntimeInfoStepRule(rules);
        return getRuntimeInfoStepElement;
    }

    /**
     * 解析数据集数据
     */
    private static StepElement parseInput(JSONObject ruleObject, StepElement inputStepElement) {
        // Only the input path and the nullDefaultConstruct string are recorded. Both may be null
        // if the keys are absent.
        String path = ruleObject.getString("path");
        inputStepElement.setPath(path);
        String nullDefaultConstruct = ruleObject.getString("nullDefaultConstruct");
        inputStepElement.setNullDefaultConstruct(nullDefaultConstruct);
        return inputStepElement;
    }

    /**
     * 解析去重数据
     */
    private static StepElement parseDistinct(JSONObject ruleObject, StepElement distinctStepElement) {
        // A "fields" array is required, even when empty. Its absence throws.
        List<String> fieldJsonList = ruleObject.getJSONArray("fields").toJavaList(String.class);
        // An empty fields list leaves the element's fields unset instead of storing an empty list.
        if(CollectionUtils.isNotEmpty(fieldJsonList)){
            distinctStepElement.setFields(fieldJsonList);
        }
        // returnAll is applied only when the key exists, so otherwise the element keeps its own
        // default.
        if (ruleObject.containsKey("returnAll")) {
            distinctStepElement.setReturnAll(ruleObject.getBoolean("returnAll"));
        }
        return distinctStepElement;
    }

    /**
     * 解析机制数据
     */
    private static StepElement parseMechanism(JSONObject ruleObject, StepElement mechanismStepElement) {
        // variable_name is always written, null when absent, while eocLevel is written only when
        // its key is present.
        mechanismStepElement.setVariableName(ruleObject.getString("variable_name"));
        if (ruleObject.containsKey("eocLevel")) {
            mechanismStepElement.setEocLevel(ruleObject.getString("eocLevel"));
        }
        return mechanismStepElement;
    }

    /**
     * 解析计算数据
     */
    private static StepElement parseCalculate(JSONObject ruleObject, StepElement calculateStepElement) {
        // Pulls the "rule" array and hands it to parseCalculateRule, which carries out all of the
        // per-rule defaulting.
        List<JSONObject> ruleObjs = ruleObject.getJSONArray("rule").toJavaList(JSONObject.class);
        return parseCalculateRule(ruleObjs, calculateStepElement);
    }

    /**
     * Builds one CalculateRuleDto per rule, in input order. calcType must be present: each of the
     * equals checks below is called on it, so a null calcType throws and, through parseStep, nulls
     * every step.
     */
    private static StepElement parseCalculateRule(List<JSONObject> ruleObjs, StepElement calculateStepElement) {
        List<CalculateRuleDto> calculateRuleDtoList = new ArrayList<>();
        for (JSONObject ruleObj : ruleObjs) {
            CalculateRuleDto calculateRuleDto = new CalculateRuleDto();
            calculateRuleDto.setCalcType(ruleObj.getString("calcType"));
            calculateRuleDto.setFieldA(ruleObj.getString("fieldA"));
            calculateRuleDto.setFieldB(ruleObj.getString("fieldB"));
            calculateRuleDto.setFieldC(ruleObj.getString("fieldC"));
            calculateRuleDto.setFormatA(ruleObj.getString("formatA"));
            calculateRuleDto.setFormatB(ruleObj.getString("formatB"));
            calculateRuleDto.setFormatC(ruleObj.getString("formatC"));
            calculateRuleDto.setFieldAType(ruleObj.getString("fieldA_type"));
            calculateRuleDto.setFieldBType(ruleObj.getString("fieldB_type"));
            calculateRuleDto.setFieldCType(ruleObj.getString("fieldC_type"));
            calculateRuleDto.setNewField(ruleObj.getString("newField"));
            calculateRuleDto.setValueType(ruleObj.getString("valueType"));
            calculateRuleDto.setSuffix(ruleObj.getString("suffix"));
            // The default is applied only when the key is absent, so an explicit "valueType":null
            // stays null.
            if (!ruleObj.containsKey("valueType")){
                calculateRuleDto.setValueType("number");
            }
            calculateRuleDto.setValueLength(ruleObj.getString("valueLength"));

            calculateRuleDto.setPrecision(ruleObj.getString("precision"));
            // Divide gets three defaults when their keys are absent: precision "2", precisionType
            // "rounding" and exceptionHandling "divideDefault". For example,
            // {"calcType":"Divide","fieldA":"a","fieldB":"b"} ends with exactly those three
            // values.
            if (calculateRuleDto.getCalcType().equals("Divide") && !ruleObj.containsKey("precision")) {
                calculateRuleDto.setPrecision("2");
            }
            calculateRuleDto.setRetain(ruleObj.getString("retain"));
            // getIntValue yields 0 when intervalDays is missing, so 0 cannot be told apart from an
            // unset value.
            calculateRuleDto.setIntervalDays(ruleObj.getIntValue("intervalDays"));
            calculateRuleDto.setPrecisionType(ruleObj.getString("precisionType"));
            if (calculateRuleDto.getCalcType().equals("Divide") && !ruleObj.containsKey("precisionType")) {
                calculateRuleDto.setPrecisionType("rounding");
            }
            calculateRuleDto.setExceptionHandling(ruleObj.getString("exceptionHandling"));
            if (calculateRuleDto.getCalcType().equals("Divide") && !ruleObj.containsKey("exceptionHandling")) {
                calculateRuleDto.setExceptionHandling("divideDefault");
            }
            // Rooting and MOM each get their own exceptionHandling default only when the key is
            // absent, while other calc types keep null. The string matches on calcType are
            // case-sensitive.
            if (calculateRuleDto.getCalcType().equals("Rooting") && !ruleObj.containsKey("exceptionHandling")) {
                calculateRuleDto.setExceptionHandling("baseLessThanZero");
            }
            if (calculateRuleDto.getCalcType().equals("MOM") && !ruleObj.containsKey("exceptionHandling")) {
                calculateRuleDto.setExceptionHandling("divideDefault");
            }
            calculateRuleDtoList.add(calculateRuleDto);
        }
        calculateStepElement.setCalculateRuleDtoList(calculateRuleDtoList);
        return calculateStepElement;
    }

    /**
     * 解析聚合数据
     */
    private static StepElement parseCollect(JSONObject ruleObject, StepElement collectStepElement) {
        // 是否移除主键
        Boolean isTruncateKey = ruleObject.getBoolean("isTruncateKey");
        // Applied only when present, so the element's own truncate-key default survives an absent
        // flag.
        if(isTruncateKey != null){
            collectStepElement.setTruncateKey(isTruncateKey);
        }
        // 处理condition是否存在,向集合中添加
        if(ruleObject.containsKey("condition")){
            // A "condition" key holding null passes containsKey and then throws here.
            List<JSONObject> conditionList = ruleObject.getJSONArray("condition").toJavaList(JSONObject.class);
            if(CollectionUtils.isNotEmpty(conditionList)){
                List<CollectCondition> collectConditionList = new ArrayList<>();
                for(JSONObject conditionObj:conditionList){
                    CollectCondition collectCondition = new CollectCondition();
                    collectCondition.setType(conditionObj.getString("type"));
                    collectCondition.setNewField(conditionObj.getString("newField"));
                    // Every condition must carry a "fields" array. An empty one leaves the
                    // condition's field list unset.
                    List<String> fieldList = conditionObj.getJSONArray("fields").toJavaList(String.class);
                    if(CollectionUtils.isNotEmpty(fieldList)){
                        collectCondition.setFileds(fieldList);
                    }
                    collectConditionList.add(collectCondition);
                }
                // Conditions are set only when the array is non-empty, so an empty "condition"
                // leaves collectConditions untouched rather than empty.
                collectStepElement.setCollectConditions(collectConditionList);
            }
        }
        return collectStepElement;
    }

    /**
     * 解析分组统计数据
     */
    private static StepElement parseGroup(JSONObject ruleObject, StepElement groupStepElement) {
        // 初始化临时统计数据集合
        List<Statistic> statisticList = new ArrayList<>();
        // 设置统计数据集合
        groupStepElement.setStatistics(statisticList);
        // 获取统计条件
        JSONObject conditionObj = ruleObject.getJSONObject("condition");
        // 获取分组fields数据,进行批量处理
        List<String> fieldJsonList = conditionObj.getJSONArray("fields").toJavaList(String.class);
        // An empty group-by field list leaves fields unset. Code that runs the group step sees no
        // grouping fields in that case.
        if(CollectionUtils.isNotEmpty(fieldJsonList)){
            groupStepElement.setFields(fieldJsonList);
        }
        // 获取汇总条件
        List<JSONObject> staticsList = conditionObj.getJSONArray("statistics").toJavaList(JSONObject.class);
        for(JSONObject staticsObj:staticsList){
            Statistic statistic = new Statistic();
            statistic.setStatisticalMethod(staticsObj.getString("statisticalMethod"));
            statistic.setNewField(staticsObj.getString("newField"));
            statistic.setPrecision(staticsObj.getString("precision"));
            statistic.setPrecisionType(staticsObj.getString("precisionType"));
            // Optional statistic attributes go through getObjectString, so a missing key becomes
            // "" while a numeric value such as 3 becomes "3".
            statistic.setType(getObjectString(staticsObj.get("type")));
            // statisticalFields is optional. It is checked for null before conversion, unlike the
            // required arrays above.
            if(staticsObj.getJSONArray("statisticalFields")!=null){
                List<String> staticList = staticsObj.getJSONArray("statisticalFields").toJavaList(String.class);
                if(CollectionUtils.isNotEmpty(staticList)){
                    statistic.setStatisticalFields(staticList);
                }
            }
            // 如果此字段为空，则使用默认值 divideDefault
            if (null == staticsObj.get("exceptionHandling")){
                statistic.setExceptionHandling("divideDefault");
            } else {
                statistic.setExceptionHandling(staticsObj.getString("exceptionHandling"));
            }
            statistic.setSortName(getObjectString(staticsObj.get("sortName")));
            statistic.setMode(getObjectString(staticsObj.get("mode")));
            statistic.setDirection(getObjectString(staticsObj.get("direction")));
            statistic.setStartPos(getObjectString(staticsObj.get("startPos")));
            statistic.setEndPos(getObjectString(staticsObj.get("endPos")));
            statistic.setRate(getObjectString(staticsObj.get("rate")));
            statistic.setMaximumIterations(getObjectString(staticsObj.get("maximumIterations")));
            statisticList.add(statistic);
        }
        return groupStepElement;
    }

    /**
     * Maps null to "" and anything else to its String.valueOf form. For example, true becomes
     * "true" and 0.5 becomes "0.5".
     */
    private static String getObjectString(Object value) {
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }

    /**
     * 解析过滤条件数据
     */
    private static StepElement parseFilter(JSONObject ruleObject, StepElement filterStepElement) {
        // getBoolean returns null when isEject is absent; no default is applied here.
        filterStepElement.setIsEject(ruleObject.getBoolean("isEject"));
        filterStepElement.setNullJudge(ruleObject.getString("nullJudge"));
        // The "condition" object is the root of the filter tree and becomes a single FilterItem in
        // the rules list.
        JSONObject conditionsObj = ruleObject.getJSONObject("condition");
        return parseRefactorFilter(conditionsObj, filterStepElement);
    }

    /**
     * 解析重构后的过滤条件
     * @param conditionsObj 过滤条件信息
     * @param filterStepElement 过滤上下文信息
     */
    private static StepElement parseRefactorFilter(JSONObject conditionsObj, StepElement filterStepElement) {
        List<FilterItem> itemList = new ArrayList<>();
        // The root always adds exactly one item to itemList, either a leaf or a group whose
        // children hold the rest of the tree.
        analysisSingleFilterItem(conditionsObj, itemList);
        filterStepElement.setRules(itemList);
        return filterStepElement;
    }

    /**
     * Parses each entry of a group's "items" array into itemList, in input order. It recurses
     * through analysisSingleFilterItem, so groups can nest to any depth. A group without "items"
     * throws.
     */
    private static void analysisNestingFilterItem(JSONObject conditionsObj, List<FilterItem> itemList) {
        List<JSONObject> items = conditionsObj.getJSONArray("items").toJavaList(JSONObject.class);
        for (JSONObject item : items){
            analysisSingleFilterItem(item,itemList);
        }
    }

    private static void analysisSingleFilterItem(JSONObject subConditionObj,List<FilterItem> itemList){
        FilterItem filterItem = new FilterItem();
        // The key is the lower-case "logitype", not "logiType". Any value other than "single"
        // (compared ignoring case), null included, is treated as a group.
        String logiType = subConditionObj.getString("logitype");
        filterItem.setLogiType(logiType);
        if ("single".equalsIgnoreCase(logiType)) {
            filterItem.setLeft(subConditionObj.getString("left"));
            filterItem.setLeftValueType(subConditionObj.getString("left_value_type"));
            filterItem.setOp(subConditionObj.getString("op"));
            filterItem.setRight(subConditionObj.getString("right"));
            filterItem.setRightValueType(subConditionObj.getString("right_value_type"));
            filterItem.setType(subConditionObj.getString("type"));
            // Date formats are read as raw objects and stringified only when present, so an absent
            // format stays null rather than "".
            Object leftDateFormat = subConditionObj.get("left_date_format");
            Object rightDateFormat = subConditionObj.get("right_date_format");
            filterItem.setLeftDateFormat(leftDateFormat == null?null:String.valueOf(leftDateFormat));
            filterItem.setRightDateFormat(rightDateFormat == null?null:String.valueOf(rightDateFormat));
        }else {
            // Each group gets its own child list. For example,
            // {"logitype":"and","items":[A,{"logitype":"or","items":[B,C]}]} yields one item with
            // two children, the second of which holds B and C.
            List<FilterItem> innerItemList = new ArrayList<>();
            analysisNestingFilterItem(subConditionObj,innerItemList);
            filterItem.setFilterItems(innerItemList);
        }
        // Leaves and groups alike are appended after being filled, so a parent's children list is
        // complete before the parent is added.
        itemList.add(filterItem);
    }
}
