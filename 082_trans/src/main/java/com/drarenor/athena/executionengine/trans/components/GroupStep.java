/*
 * Groups the table-shaped rows from the previous steps by the text of the configured fields,
 * orders the groups and the rows in them, then applies each configured statistic. A statistic
 * either writes one computed value into every row of a group or replaces a group's rows with a
 * slice. doDealData builds a map from group key to row list and hands the "sort" statistics to
 * doGroupSort, which returns an insertion-ordered map. It then passes the other statistics one by
 * one to doCalculate, which looks each method name up in the static FUNCTION_MAP filled by
 * initFunction. Statistics run in configured order on the same mutable map and row maps, so each
 * sees what earlier ones wrote or cut, and the groups are finally flattened back into rows or
 * collapsed to one row per group.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.trans.pojo.element.DealResult;
import com.drarenor.athena.executionengine.trans.pojo.element.Statistic;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;
import com.drarenor.athena.executionengine.trans.util.RegexUtil;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.solvers.BrentSolver;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

//组件：分组
@Component("group")
public class GroupStep extends TransAbstractStep {

    private final static Logger LOGGER = LoggerFactory.getLogger(GroupStep.class);
    /**
     * Maps a statistical method name to the action that applies it to the whole group map in
     * place. It is filled once by the static block, only read afterwards, and shared by every
     * instance.
     */
    private static Map<String, BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>> FUNCTION_MAP = new HashMap<>();

    static {
        // Runs at class load, so every method name is registered before any doCalculate lookup.
        initFunction();
    }

    /**
     * Accepts every step element; no configuration is checked before doDealData runs.
     */
    @Override
    public boolean defineCheck(StepElement stepElement) {

        return true;
    }

    @Override
    public DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        try {
            // Reads the output of the previous steps named on this step; only a List is accepted
            // below.
            Object inputData = this.getCurrentData(step.getPrevStepNameList());
            //验证数据结构
            if(!(inputData instanceof List)) {
                LOGGER.warn("分组组件只能接受表状数据，非展平数据需要先执行展平节点！Trans执行 {} 失败，数据结构错误！",step.getName());
                // A non-list input, such as a nested structure that has not been flattened,
                // returns through setDataNullFail instead of throwing.
                dealResult.setDataNullFail();
                return dealResult;
            }
            // The cast is unchecked; from here on each element is used as a Map from field name to
            // value.
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) inputData;

            //数据为空直接返回
            if(CollectionUtils.isEmpty(dataList)){
                // An empty table succeeds with a fresh empty list, so no statistic ever runs on
                // zero rows.
                dealResult.setSuccess(Lists.newArrayList());
                return dealResult;
            }
            List<String> fieldList;
            StepElement stepElement = step.getStepElement();
            if (CollectionUtils.isNotEmpty(stepElement.getFields())) {
                fieldList = stepElement.getFields();
            }else {
                // With no grouping fields every row gets the same empty key, so the whole table
                // forms one group.
                fieldList = new ArrayList();
            }
            // Each key is a new HashMap of field name to String.valueOf of the row value. A
            // missing or null value becomes the text "null", and the number 1 and the string "1"
            // fall into the same group. The resulting map has no defined group order until
            // doGroupSort copies it.
            Map<Map, List<Map<String, Object>>> resultMap = dataList.stream().collect(Collectors.groupingBy((map) -> {
                Map<String,Object> fieldMap=new HashMap<>();
                for (String field : fieldList) {
                    fieldMap.put(field,String.valueOf(map.get(field)));
                }
                return fieldMap;
            }));

            List<Statistic> statisticList = stepElement.getStatistics();
            if (CollectionUtils.isNotEmpty(statisticList)) {
                // getStatisticalMethod must be non-null for every statistic, since equals is
                // called on it.
                List<Statistic> sortStatistics = statisticList.stream().filter(statistic -> statistic.getStatisticalMethod().equals("sort")).collect(Collectors.toList());
                List<Statistic> otherStatistics = statisticList.stream().filter(statistic -> !statistic.getStatisticalMethod().equals("sort")).collect(Collectors.toList());

                //组间排序(直接分组字段和自定义),并初步完成组内排序
                Map<Map, List<Map<String, Object>>> sortMap = doGroupSort(fieldList,sortStatistics,resultMap);

                //计算各组内数据
                for (Statistic statistic : otherStatistics) {
                    // Each call mutates sortMap in place, and limit and sortLimit replace group
                    // lists, so a sum placed after a limit totals only the kept rows.
                    doCalculate(statistic, sortMap);
                }

                // 只有非聚合函数的计算值，才需要处理中间表
                List<Statistic> aggregationStatistics = otherStatistics.stream().filter(statistic-> !statistic.getStatisticalMethod().equals("limit")).collect(Collectors.toList());

                List<Map<String, Object>> resultList = new ArrayList<>();
                // sql 返回数据格式为一行数据
                if ("sql".equalsIgnoreCase(this.getTransDataManager().getMode()) && CollectionUtils.isNotEmpty(aggregationStatistics)) {
                    // Entered only in sql mode, matched in any letter case, and only when at least
                    // one statistic other than limit is configured; sortLimit counts as such a
                    // statistic.
                    for (Map.Entry<Map, List<Map<String, Object>>> entry : sortMap.entrySet()){
                        if (entry.getValue().isEmpty()) {
                            continue;
                        }
                        // The key map itself becomes the output row. The stringified group values
                        // from the grouping step are overwritten by the first row's original
                        // values for every field that row carries.
                        Map<String, Object> dataMap = entry.getKey();
                        // In sql mode each group collapses to one row: the group key plus every
                        // field of the group's first row. This works because the aggregate
                        // functions write the same value into every row of a group. A group left
                        // empty by limit or sortLimit is skipped above.
                        dataMap.putAll(entry.getValue().get(0));
                        resultList.add(dataMap);
                    }
                }
                else{
                    // Rows are emitted group by group in the order doGroupSort fixed; replacing a
                    // group's list with put keeps its place in the LinkedHashMap.
                    for (Map.Entry<Map, List<Map<String, Object>>> entry : sortMap.entrySet()){
                        resultList.addAll(entry.getValue());
                    }
                }

                dealResult.setSuccess(resultList);
                return dealResult;
            }
            // With no statistics the original rows come back in input order, and the grouping
            // built above has no effect on the output.
            dealResult.setSuccess(dataList);
            return dealResult;

        } catch (Exception e) {
            // The message carries no exception, so the stack trace appears only where the rethrown
            // exception is handled.
            LOGGER.error("执行分组组件出现异常");
            throw e;
        }
    }

    /**
     * Splits the sort statistics by their first statistical field: a field that is also a grouping
     * field orders whole groups by their key, and any other field orders rows inside each group.
     * The returned LinkedHashMap holds the same list objects as resultMap, sorted in place. Every
     * sort statistic needs at least one statistical field, since get(0) is read for each.
     */
    private Map<Map, List<Map<String, Object>>> doGroupSort(List<String> fieldList, List<Statistic> sortStatistics, Map<Map, List<Map<String, Object>>> resultMap) {

        // 组间排序
        Set<String> fieldListSet = new HashSet<>(fieldList);
        List<Statistic> groupSortStatistics = sortStatistics.stream().filter(statistic -> fieldListSet.contains(statistic.getStatisticalFields().get(0))).collect(Collectors.toList());
        Map<Map, List<Map<String, Object>>> sortedMap = new LinkedHashMap<>();
        if(CollectionUtils.isNotEmpty(groupSortStatistics)){
            List<Map.Entry<Map, List<Map<String, Object>>>> entries = new ArrayList<>(resultMap.entrySet());
            // Several group sorts chain in configured order, each later one only breaking ties
            // left by the earlier ones.
            entries.sort(createGroupComparator(groupSortStatistics));
            for (Map.Entry<Map, List<Map<String, Object>>> entry : entries) {
                sortedMap.put(entry.getKey(), entry.getValue());
            }
        }
        // Reached only when no group sort applies, since a sorted copy of the non-empty input map
        // is never empty; the groups then keep the map's own order.
        if (sortedMap.isEmpty()){
            sortedMap.putAll(resultMap);
        }
        // 初步组内排序
        List<Statistic> realSortStatistics = sortStatistics.stream().filter(statistic -> !fieldListSet.contains(statistic.getStatisticalFields().get(0))).collect(Collectors.toList());
        // Only the first row sort whose mode is "custom" or "logical" picks the numbering column:
        // custom uses its sortName, logical uses "lineNumber". An empty or "normal" mode, or any
        // other value, adds no column.
        String newLineField = null;
        // 如果是全局排序，需要新增lineNumber属性
        for (Statistic sortStatistic : realSortStatistics) {
            if (!StringUtils.isEmpty(sortStatistic.getMode()) && !"normal".equals(sortStatistic.getMode())) {
                if ("custom".equals(sortStatistic.getMode())) {
                    newLineField = sortStatistic.getSortName();
                    break;
                }else if("logical".equals(sortStatistic.getMode())){
                    newLineField = "lineNumber";
                    break;
                }
            }
        }
        boolean isAddLineNumber = newLineField != null;
        if(CollectionUtils.isNotEmpty(realSortStatistics)){
            // Copied into an effectively final local so the lambda below may read it.
            String finalNewLineField = newLineField;
            // 组内排序
            sortedMap.forEach(
                (k,v)->{
                    // All row sorts combine into one comparator; the first statistic decides and
                    // the later ones break ties.
                    v.sort(createComparator(realSortStatistics));
                    // Numbering restarts at 1 in each group and follows the sorted order, so a
                    // group of three rows gets 1, 2 and 3 in the chosen column.
                    if(isAddLineNumber) {
                        int i = 1;
                        for (Map<String, Object> stringObjectMap : v) {
                            stringObjectMap.put(finalNewLineField, i);
                            i++;
                        }
                    }
                }
            );
        }
        return sortedMap;
    }

    /**
     * 分组排序比较器
     * @param sortStatistics
     */
    private Comparator<Map.Entry<Map, List<Map<String, Object>>>> createGroupComparator(List<Statistic> sortStatistics) {
        // Starts from a comparator that finds all entries equal, so each statistic can be chained
        // with thenComparing. Key values are the strings made during grouping, so compareValues
        // reaches its String branch: "9" and "10" compare as numbers when RegexUtil.isNumber
        // accepts both, while other text compares character by character.
        Comparator<Map.Entry<Map, List<Map<String, Object>>>> comparator = Comparator.comparing(map -> 0);
        for (Statistic statistic : sortStatistics) {
            final String field = statistic.getStatisticalFields().get(0);
            String direction = statistic.getType();
            Comparator<Map.Entry<Map, List<Map<String, Object>>>> fieldComparator = Comparator.comparing(
                    map-> map.getKey().get(field), (value1, value2) -> {
                if (value1 != null && value2 != null) {
                    return compareValues(value1, value2);
                }
                return (value1 == null) ? -1 : 1;
            });
            // Only "desc", in any letter case, reverses the order; any other type, null included,
            // sorts ascending.
            if ("desc".equalsIgnoreCase(direction)) {
                fieldComparator = fieldComparator.reversed();
            }
            comparator = comparator.thenComparing(fieldComparator);
        }
        return comparator;
    }

    /**
     * 创建一个比较器
     * @param sortStatistics
     * @return
     */
    private Comparator<Map<String, Object>> createComparator(List<Statistic> sortStatistics) {
        // Builds the same chain as createGroupComparator, but on row values with their own types.
        // A null sorts before any value and two nulls are equal, so reversing for desc puts nulls
        // last.
        Comparator<Map<String, Object>> comparator = Comparator.comparing(map -> 0);
        for (Statistic statistic : sortStatistics) {
            final String field = statistic.getStatisticalFields().get(0);
            String direction = statistic.getType();

            Comparator<Map<String, Object>> fieldComparator = Comparator.comparing(
                    map -> map.get(field), (value1, value2) -> {
                if (value1 != null && value2 != null) {
                    return compareValues(value1, value2);
                }
                return (value1 == null) ? (value2 == null ? 0 : -1) : 1;
            });
            if ("desc".equalsIgnoreCase(direction)) {
                fieldComparator = fieldComparator.reversed();
            }
            comparator = comparator.thenComparing(fieldComparator);
        }
        return comparator;
    }

    /**
     * Numbers of any type compare by their double values through BigDecimal, so Integer 2 equals
     * Double 2.0. Two strings compare as decimals when both are numeric text and lexicographically
     * otherwise, and two Booleans put false first. Mixed types fall back to toString: Integer 10
     * against the string "9" compares "10" with "9" and sorts 10 first.
     */
    private int compareValues(Object value1, Object value2) {
        if (value1 instanceof Number && value2 instanceof Number) {
            return BigDecimal.valueOf(((Number) value1).doubleValue()).compareTo(BigDecimal.valueOf(((Number) value2).doubleValue()));
        }
        if (value1 instanceof String && value2 instanceof String) {
            String str1 = (String) value1;
            String str2 = (String) value2;
            if (RegexUtil.isNumber(str1) && RegexUtil.isNumber(str2)) {
                return new BigDecimal(str1).compareTo(new BigDecimal(str2));
            } else {
                return str1.compareTo(str2);
            }
        }
        if (value1 instanceof Boolean && value2 instanceof Boolean) {
            return ((Boolean) value1).compareTo((Boolean) value2);
        }
        //todo 分组有可能不能用toString
        return value1.toString().compareTo(value2.toString());
    }

    /**
     * Looks the statistic's method up in FUNCTION_MAP and lets that action rewrite the group map
     * in place. An unknown name throws a RuntimeException carrying the name, which ends the step.
     */
    public void doCalculate(Statistic statistic,Map<Map,List<Map<String,Object>>> resultMap){
        BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>> function = FUNCTION_MAP.get(statistic.getStatisticalMethod());
        if (function == null) {
            throw new RuntimeException("groupStep method not found,method:" + statistic.getStatisticalMethod());
        }
        function.accept(statistic,resultMap);
    }

    /**
     * 增加全局排序用的lineNumber
     * @param entry
     */
    private static void addSortLineNumber(Map.Entry<Map, List<Map<String, Object>>> entry) {
        int i = 1;
        for (Map dataMap : entry.getValue()) {
            dataMap.put("lineNumber", i);
            i++;
        }
    }

    /**
     * Same numbering, written under the caller's column name.
     */
    private static void addSortLineNumber(Map.Entry<Map, List<Map<String, Object>>> entry,String sortColumnName) {
        int i = 1;
        for (Map dataMap : entry.getValue()) {
            dataMap.put(sortColumnName, i);
            i++;
        }
    }

    /**
     * Sorts the group's list in place. The lambda's i++ is a post-increment, so every comparison
     * starts at field index 0, and one type governs all fields.
     */
    private static void sort(List<String> sortFields, Map.Entry<Map, List<Map<String, Object>>> entry,String type) {
        Collections.sort(entry.getValue(), (o1, o2) -> {
            int i=0;
            return compareData(sortFields,o1,o2,i++,type);
        });
    }

    /**
     * Compares two rows on sortFields[i] and recurses to i+1 on a tie, returning 0 once every
     * field ties. Values that ObjectUtils.isEmpty treats as empty (null, empty string, empty
     * collection, map or array) come first when type is exactly "asc" and last otherwise, and two
     * empty values move on to the next field. Example with fields a then b, ascending: a = Integer
     * 2 against Double 2.0 ties as BigDecimal, then b = 5 against 3 returns a positive result, so
     * the first row sorts after the second.
     */
    private static int compareData(List<String> sortFields,Map<String, Object> o1, Map<String, Object> o2,int i,String type) {
        //考虑多个排序字段的情况
        if(i>sortFields.size()-1)
            return 0;
        String sortField = sortFields.get(i);
        //需要考虑排序字段存在空的情况
        if (o1.get(sortField) == null || ObjectUtils.isEmpty(o1.get(sortField) )) {
            if (o2.get(sortField) == null || ObjectUtils.isEmpty(o2.get(sortField))) {
                return compareData(sortFields,o1,o2,i+1,type);
            }
            if ("asc".equals(type))  { //升序：空值在前
                return -1;
            }else{//降序：空值在后
                return 1;
            }
        }
        if (o2.get(sortField)== null || ObjectUtils.isEmpty(o2.get(sortField) )) {
            if ("asc".equals(type))  { //升序：空值在前
                return 1;
            }else{//降序：空值在后
                return -1;
            }
        }

        //o1,o2不为空
        if (o1.get(sortField) instanceof String) {
            // The first row's value type picks the branch. For a String, both values are read as
            // text and compared as decimals when both are numeric, as plain strings otherwise. Any
            // type other than exactly "asc" reverses the result.
            String sortValueA = String.valueOf(o1.get(sortField));
            String sortValueB = String.valueOf(o2.get(sortField));
            if (RegexUtil.isNumber(sortValueA) && RegexUtil.isNumber(sortValueB)) {
                BigDecimal bigDecimaA = new BigDecimal(sortValueA);
                BigDecimal bigDecimaB = new BigDecimal(sortValueB);
                int result = "asc".equals(type) ? bigDecimaA.compareTo(bigDecimaB) : bigDecimaB.compareTo(bigDecimaA);
                if(result == 0){
                    return compareData(sortFields,o1,o2,i+1,type);
                }else{
                    return result;
                }
            }else{
                int result = "asc".equals(type) ? sortValueA.compareTo(sortValueB) : sortValueB.compareTo(sortValueA);
                if(result == 0){
                    return compareData(sortFields,o1,o2,i+1,type);
                }else{
                    return result;
                }

            }
        } else {
            // A non-string first value makes both sides parse as BigDecimal from their text, so
            // both must be numeric or NumberFormatException ends the sort; Boolean values, for
            // instance, cannot be compared here.
            BigDecimal sortValueA = new BigDecimal(String.valueOf(o1.get(sortField)));
            BigDecimal sortValueB = new BigDecimal(String.valueOf(o2.get(sortField)));
            int result = "asc".equals(type) ? sortValueA.compareTo(sortValueB) : sortValueB.compareTo(sortValueA);
            if(result == 0){
                return compareData(sortFields,o1,o2,i+1,type);
            }else{
                return result;
            }
        }
    }


    /**
     * Keeps the smallest text of the first statistical field. This gives the earliest date only
     * for formats whose character order matches time order, such as zero-padded year-month-day. An
     * empty running value counts as unset, so after a row with an empty value the next row's value
     * replaces it, and a null field takes part as the text "null".
     */
    private static String getMinDate(Statistic statistic,String min,Map dataMap){
        String date = String.valueOf(dataMap.get(statistic.getStatisticalFields().get(0)));
        if(StringUtils.isEmpty(min)){
            min = date;
        }else{
            min = date.compareTo(min) < 0 ? date : min;
        }
        return min;
    }

    /**
     * Mirror of getMinDate that keeps the largest text, with the same rules for empty and null
     * values.
     */
    private static String getMaxDate(Statistic statistic,String max,Map dataMap){
        String date = String.valueOf(dataMap.get(statistic.getStatisticalFields().get(0)));
        if(StringUtils.isEmpty(max)){
            max = date;
        }else{
            max = date.compareTo(max) > 0 ? date : max;
        }
        return max;
    }

    /**
     * A null field counts as zero, so it can become the minimum. A Double goes through
     * BigDecimal.valueOf, giving 0.1 rather than its full binary expansion. Any other value is
     * parsed from its text, and a non-numeric or empty string throws NumberFormatException. A null
     * running value means no row has been seen yet.
     */
    private static BigDecimal getMinNumber(Statistic statistic,BigDecimal min,Map dataMap){
        Object data = dataMap.get(statistic.getStatisticalFields().get(0));
        BigDecimal bigDecimal;
        if(data == null){
            bigDecimal = new BigDecimal(0);
        }else if(data instanceof Double){
            bigDecimal = BigDecimal.valueOf((Double) data);
        }else{
            bigDecimal = new BigDecimal(String.valueOf(data));
        }
        if(min != null){
            min = bigDecimal.compareTo(min) < 0 ? bigDecimal : min;
        }else{
            min = bigDecimal;
        }
        return min;
    }

    /**
     * Mirror of getMinNumber that keeps the larger value; a null field counts as zero here too.
     */
    private static BigDecimal getMaxNumber(Statistic statistic,BigDecimal max,Map dataMap){
        Object data = dataMap.get(statistic.getStatisticalFields().get(0));
        BigDecimal bigDecimal;
        if(data == null){
            bigDecimal = new BigDecimal(0);
        }else if(data instanceof Double){
            bigDecimal = BigDecimal.valueOf((Double) data);
        }else{
            bigDecimal = new BigDecimal(String.valueOf(data));
        }

        if(max != null){
            max = bigDecimal.compareTo(max) > 0 ? bigDecimal : max;
        }else{
            max = bigDecimal;
        }
        return max;
    }

    /**
     * Registers one action per method name. Each action loops over every group and either writes
     * one value into newField of every row or, for limit and sortLimit, replaces the group's list.
     * Those replacements use put during entry iteration, which is allowed because the keys already
     * exist.
     */
    private static void initFunction(){
        //总和
        FUNCTION_MAP.put("sum", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // Every row gets the group total over all statistical fields of all rows: fields a and
            // b with rows {a:1,b:2} and {a:3,b:""} give 6 in both rows. getSumValue is called once
            // per row and sees the whole group each time.
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                entry.getValue().forEach( dataMap ->
                    dataMap.put(statistic.getNewField(), getSumValue(statistic,entry))
                );
            }
        });
        //累计和
        FUNCTION_MAP.put("accSum",(BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // Keeps a running total in the group's current order, each row adding all of its
            // statistical fields, so a = 1, 2, 3 gives 1, 3, 6. A non-numeric string throws
            // NumberFormatException from getBaseValue, and nothing here catches it.
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                BigDecimal cumulativeSum = new BigDecimal(0);
                for (Map<String, Object> dataMap : entry.getValue()) {
                    cumulativeSum = cumulativeSum.add(getBaseValue(statistic.getStatisticalFields(),dataMap));
                    dataMap.put(statistic.getNewField(), cumulativeSum);
                }
            }
        });
        //初始全局排序
        FUNCTION_MAP.put("sort",(BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // Mode "normal" only sorts. Any other mode, null included, also numbers the rows,
            // under sortName for "custom" and under "lineNumber" otherwise; this differs from
            // doGroupSort, where an empty mode adds no column.
            List<String> sortFields = statistic.getStatisticalFields();
            if("normal".equals(statistic.getMode())) {
                for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                    sort(sortFields, entry,statistic.getType());
                }
            }else{
                for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                    sort(sortFields, entry,statistic.getType());
                    if( "custom".equals(statistic.getMode())) {
                        addSortLineNumber(entry,statistic.getSortName());
                    }else{
                        addSortLineNumber(entry);
                    }
                }
            }

        });
        //组内排序
        FUNCTION_MAP.put("sortLimit",(BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // Positions are zero-based with the end exclusive, and a blank position means 0. After
            // sorting, start 0 and end 3 keep rows 0 to 2 of a five-row group and both rows of a
            // two-row group. A start beyond the group size empties the group, and a blank end
            // leaves every group empty.
            int startPods = dealPods(statistic.getStartPos());
            int endPods = dealPods(statistic.getEndPos());
            List<String> sortFields = statistic.getStatisticalFields();

            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                sort(sortFields, entry, statistic.getType());
                //过滤取值范围不存在的值
                if (CollectionUtils.isEmpty(entry.getValue()))
                    continue;
                int dataSize = entry.getValue().size();
                if (startPods > dataSize){
                    resultMap.put(entry.getKey(),Lists.newArrayList());
                    continue;
                }
                int groupEndPods = Math.min(endPods,entry.getValue().size());
                // subList is a view over the sorted list, so later statistics write into the same
                // row maps.
                resultMap.put(entry.getKey(),entry.getValue().subList(startPods, groupEndPods));
            }
        });

        //数量
        FUNCTION_MAP.put("count", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // The size is taken after any earlier limit, so it counts only the rows kept.
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                int count = entry.getValue().size();
                entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), count));
            }
        });
        //最小值
        FUNCTION_MAP.put("min", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // "date" compares text and "number" compares decimals. Any other type, "string"
            // included, writes an empty string, since only max has a string branch.
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                Object finalMin;
                if ("date".equals(statistic.getType())) {
                    String min = "";
                    for (Map dataMap:entry.getValue()) {
                        min = getMinDate(statistic,min,dataMap);
                    }
                    finalMin = min;
                }else if("number".equals(statistic.getType())){
                    BigDecimal min = null;
                    for (Map dataMap:entry.getValue()) {
                        min = getMinNumber(statistic,min,dataMap);
                    }
                    finalMin = min;
                }else{
                    finalMin = "";
                }
                entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), finalMin));
            }
        });

        //最大值
        FUNCTION_MAP.put("max", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap) ->{
            // Same per-type rules as min, plus a "string" branch that compares plain text; an
            // unknown type writes an empty string.
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                Object finalMax;
                if ("date".equals(statistic.getType())) {
                    String max = "";
                    for (Map dataMap:entry.getValue()) {
                        max = getMaxDate(statistic,max,dataMap);
                    }
                    finalMax = max;
                }else if("number".equals(statistic.getType())){
                    BigDecimal max = null;
                    for (Map dataMap:entry.getValue()) {
                        max = getMaxNumber(statistic,max,dataMap);
                    }
                    finalMax = max;
                }else if("string".equals(statistic.getType())){
                    String max = "";
                    for (Map dataMap:entry.getValue()) {
                        max = getMaxString(statistic,max,dataMap);
                    }
                    finalMax = max;
                }else{
                    finalMax = "";
                }
                entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), finalMax));
            }
        });

        //平均值,
        FUNCTION_MAP.put("average", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // The divisor counts rows whose statistical fields are all a Number or a non-empty
            // String, while the sum adds every field of every row, counting missing values as
            // zero. Example with one field and values 2, 4 and "": sum 6, count 2, average 3. A
            // sum equal to BigDecimal.ZERO or a count of zero gives zero without dividing.
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                AtomicInteger counter = new AtomicInteger();
                BigDecimal sumValue = entry.getValue().stream().map(map -> {
                    // 判断是否所有字段都不为空
                    boolean allFieldsNonEmpty = statistic.getStatisticalFields().stream()
                            .allMatch(item -> map.get(item) instanceof Number || (map.get(item) instanceof String && StringUtils.isNotEmpty((String) map.get(item))));
                    if (allFieldsNonEmpty) {
                        counter.incrementAndGet();
                    }
                    return statistic.getStatisticalFields().stream().map(item -> {
                        if (map.get(item) instanceof Number) {
                            return new BigDecimal(((Number) map.get(item)).toString());
                        } else if (map.get(item) instanceof String && StringUtils.isNotEmpty((String) map.get(item))) {
                            return new BigDecimal((String) map.get(item));
                        } else {
                            return BigDecimal.ZERO;
                        }
                    }).reduce(BigDecimal.ZERO, BigDecimal::add);
                }).reduce(BigDecimal.ZERO, BigDecimal::add);
                int count = counter.get();
                BigDecimal aveValue;
                if (sumValue.equals(BigDecimal.ZERO) || count == 0) {
                    aveValue = BigDecimal.ZERO;
                } else {
                    // Scale and rounding come from CalculateStep helpers fed the statistic's
                    // precision and precisionType.
                    aveValue = sumValue.divide(new BigDecimal(count), CalculateStep.getPrecision(statistic.getPrecision()).intValue(), CalculateStep.getRoundingMode(statistic.getPrecisionType()));
                }
                entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), aveValue));
            }
        });

        //取值范围
        FUNCTION_MAP.put("limit", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // Positions are zero-based with both ends inclusive, and a blank position means 0. end
            // - start + 1 is used as the initial capacity, which the ArrayList constructor rejects
            // when it is negative.
            Integer startPods = dealPods(statistic.getStartPos());
            Integer endPods = dealPods(statistic.getEndPos());
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                // 新的组内数据
                List<Map<String, Object>> newValues = new ArrayList<>((endPods - startPods) + 1);
                List<Map<String, Object>> values = entry.getValue();
                if(startPods >= 0 || startPods <= endPods || startPods <= values.size()) {
                    // Tail mode counts from the end but keeps list order. With five rows, start 0
                    // and end 2, newEndPods is 4 and newStartPods is 2, so rows 2 to 4, the last
                    // three, are kept.
                    if ("tail".equals(statistic.getDirection())) {
                        int newEndPods = values.size() - startPods - 1;
                        int newStartPods;
                        if (endPods <= values.size()){
                            newStartPods = Math.max(0, values.size() - endPods - 1);
                        }else{
                            newStartPods = values.size() - 1;
                        }
                        limitValue(newStartPods, newEndPods, newValues, values);
                    } else {
                        // Head mode clips the end to the last index: with five rows, start 0 and
                        // end 2 keep rows 0 to 2. An empty group gets end -1 and stays empty.
                        int groupEndPods = endPods;
                        if (groupEndPods >= values.size()){
                            groupEndPods = values.size() - 1;
                        }
                        limitValue(startPods, groupEndPods, newValues, values);
                    }
                }
                // Every group is replaced by its new list, which holds the same row maps as
                // before.
                resultMap.put(entry.getKey(), newValues);
            }
        });

        //合集
        FUNCTION_MAP.put("collection", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // Joins the distinct values of the first statistical field with commas. The HashSet
            // gives no fixed order, so "a", "b", "a" may produce "a,b" or "b,a", and
            // StringUtils.join writes a null as an empty entry.
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                HashSet set = new HashSet();
                for (Map dataMap:entry.getValue()) {
                    set.add(dataMap.get(statistic.getStatisticalFields().get(0)));
                }
                String newFieldValue=StringUtils.join(set,",");
                entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), newFieldValue));
            }

        });

        //占比
        FUNCTION_MAP.put("ratio", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // The denominator is the group total over all statistical fields. A zero total writes
            // 0 only when exceptionHandling is "divideDefault"; otherwise newField is left unset
            // for that group.
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                // 计算除数总和
                BigDecimal sumValue = getSumValue(statistic, entry);
                if (sumValue.compareTo(BigDecimal.ZERO) == 0) {
                    if ("divideDefault".equals(statistic.getExceptionHandling())) {
                        entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), BigDecimal.ZERO));
                    }
                    continue;
                }

                // 计算每个值的占比
                entry.getValue().forEach(
                        map -> {
                            // Every field of a row writes to the same newField, so with several
                            // fields the last one processed wins. A null field writes 0, and a
                            // non-numeric non-empty string makes Double.parseDouble throw
                            // NumberFormatException.
                            for (String item : statistic.getStatisticalFields()) {
                                Object valueObj = map.get(item);
                                if (valueObj == null) {
                                    LOGGER.warn("Group ratio error, value is null for field: {}", item);
                                    map.put(statistic.getNewField(), BigDecimal.ZERO);
                                    continue;
                                }
                                double value;
                                if (valueObj instanceof Number) {
                                    value = ((Number) valueObj).doubleValue();
                                } else if (valueObj instanceof String && StringUtils.isNotEmpty((String) valueObj)) {
                                    value = Double.parseDouble((String) valueObj);
                                } else {
                                    LOGGER.warn("Group ratio error, value is not a valid number or field, key: {}, value: {}", item, valueObj);
                                    continue;
                                }
                                BigDecimal valueA = BigDecimal.valueOf(value);
                                // Example: values 1 and 3 give a total of 4, so the rows get 0.25
                                // and 0.75.
                                BigDecimal divide = valueA.divide(sumValue, CalculateStep.getPrecision(statistic.getPrecision()).intValue(), CalculateStep.getRoundingMode(statistic.getPrecisionType()));
                                // The plain-string round trip drops trailing zeros without
                                // exponent form, so 1.0000 becomes 1 and 100.00 becomes 100 rather
                                // than 1E+2.
                                map.put(statistic.getNewField(), new BigDecimal(divide.stripTrailingZeros().toPlainString()));
                            }
                        }
                );
            }
        });

        //方差
        FUNCTION_MAP.put("variance", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // Collects every usable field value of every row into one sample. getVariance divides
            // by n - 1: 2, 4 and 6 give mean 4, squared deviations 4, 0 and 4, and variance 8 / 2
            // = 4. A group with no usable value gets 0.
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                DescriptiveStatistics stats = new DescriptiveStatistics();
                //集合汇总
                handleStatsList(statistic, entry, stats);
                //构建
                if (stats.getN() > 0) {
                    BigDecimal resultValue = CalculateStep.getResultValue(statistic.getPrecision(), BigDecimal.valueOf(stats.getVariance()), CalculateStep.getRoundingMode(statistic.getPrecisionType()));
                    entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), resultValue));
                } else {
                    entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), BigDecimal.ZERO));
                }
            }
        });

        //标准差（无偏差）
        FUNCTION_MAP.put("stddev_samp", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            // Square root of the same n - 1 variance, so 2, 4 and 6 give 2.
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                DescriptiveStatistics stats = new DescriptiveStatistics();
                //集合汇总
                handleStatsList(statistic, entry, stats);
                //构建
                if (stats.getN() > 0) {
                    BigDecimal resultValue = CalculateStep.getResultValue(statistic.getPrecision(), BigDecimal.valueOf(stats.getStandardDeviation()), CalculateStep.getRoundingMode(statistic.getPrecisionType()));
                    entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), resultValue));
                } else {
                    entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), BigDecimal.ZERO));
                }
            }
        });

        //标准差（有偏差）
        FUNCTION_MAP.put("stddev", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic,resultMap)->{
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                DescriptiveStatistics stats = new DescriptiveStatistics();
                //集合汇总
                handleStatsList(statistic, entry, stats);
                //构建
                if (stats.getN() > 0) {
                    // Scales the sample deviation to the population one by sqrt((n - 1) / n). For
                    // 2, 4 and 6 that is 2 * sqrt(2/3), about 1.633, the square root of 8 / 3; a
                    // single value gives 0.
                    double populationStdDev = stats.getStandardDeviation() * Math.sqrt((double) (stats.getN() - 1) / stats.getN());
                    BigDecimal resultValue = CalculateStep.getResultValue(statistic.getPrecision(), BigDecimal.valueOf(populationStdDev), CalculateStep.getRoundingMode(statistic.getPrecisionType()));
                    entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), resultValue));
                } else {
                    entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), BigDecimal.ZERO));
                }
            }
        });

        //内部收益率
        FUNCTION_MAP.put("irr", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic, resultMap) -> {
            // Finds the rate r at which the discounted flows sum to zero. Flows are taken in row
            // order, then field order, and the first one is not discounted. Example: flows -100
            // and 110 give -100 + 110 / (1 + r) = 0, so r = 0.1.
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                BigDecimal resultValue;
                List<Double> cashFlows = handleDoubleValue(statistic, entry);
                if (!cashFlows.isEmpty()) {
                    UnivariateFunction npvFunction = r -> {
                        double npv = 0.0;
                        for (int i = 0; i < cashFlows.size(); i++) {
                            npv += cashFlows.get(i) / Math.pow(1 + r, i);
                        }
                        return npv;
                    };
                    // maximumIterations is passed as the solver's maximum number of function
                    // evaluations, default 100. startPos and endPos are whole numbers, default -1
                    // and 1, that bound the search. BrentSolver throws when the function does not
                    // change sign across them or the evaluations run out.
                    int maximumIterations = StringUtils.isBlank(statistic.getMaximumIterations()) ? Integer.parseInt("100") : Integer.parseInt(statistic.getMaximumIterations());
                    int startPos = StringUtils.isBlank(statistic.getStartPos()) ? Integer.parseInt("-1") : Integer.parseInt(statistic.getStartPos());
                    int endPos = StringUtils.isBlank(statistic.getEndPos()) ? Integer.parseInt("1") : Integer.parseInt(statistic.getEndPos());
                    BrentSolver solver = new BrentSolver();
                    double irr = solver.solve(maximumIterations, npvFunction, startPos, endPos);
                    resultValue = CalculateStep.getResultValue(statistic.getPrecision(), BigDecimal.valueOf(irr), CalculateStep.getRoundingMode(statistic.getPrecisionType()));
                } else {
                    resultValue = BigDecimal.ZERO;
                }
                entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), resultValue));
            }
        });

        //净现值
        FUNCTION_MAP.put("npv", (BiConsumer<Statistic, Map<Map, List<Map<String, Object>>>>) (statistic, resultMap) -> {
            for (Map.Entry<Map, List<Map<String, Object>>> entry : resultMap.entrySet()) {
                BigDecimal resultValue;
                List<Double> cashFlows = handleDoubleValue(statistic, entry);
                if (!cashFlows.isEmpty()) {
                    // rate must be numeric text, since Double.parseDouble throws on anything else,
                    // null included. Example: rate 0.1 with flows -100 and 110 gives -100 + 110 /
                    // 1.1, about 0.
                    double rate = Double.parseDouble(statistic.getRate());
                    BigDecimal value = BigDecimal.valueOf(IntStream.range(0, cashFlows.size())
                            .mapToDouble(i -> cashFlows.get(i) / Math.pow(1 + rate, i))
                            .sum());
                    resultValue = CalculateStep.getResultValue(statistic.getPrecision(), value, CalculateStep.getRoundingMode(statistic.getPrecisionType()));
                } else {
                    resultValue = BigDecimal.ZERO;
                }
                entry.getValue().forEach(dataMap -> dataMap.put(statistic.getNewField(), resultValue));
            }
        });
    }

    /**
     * Totals one row over the given fields: Numbers via their text, non-empty strings parsed,
     * anything else zero. A non-numeric string throws NumberFormatException to the caller.
     */
    private static BigDecimal getBaseValue(List<String> statisticalFields, Map<String, Object> dataMap) {
        return statisticalFields.stream().map(item -> {
            Object value = dataMap.get(item);
            if (value instanceof Number) {
                return new BigDecimal(value.toString());
            } else if (value instanceof String && StringUtils.isNotEmpty((String) value)) {
                return new BigDecimal((String) value);
            } else {
                return BigDecimal.ZERO;
            }
        }).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Totals every row and field with getBaseValue's per-value rules, but any failure, such as one
     * non-numeric string, is logged and turns the whole total into zero: "1", "x", "2" give 0, not
     * 3.
     */
    private static BigDecimal getSumValue(Statistic statistic, Map.Entry<Map, List<Map<String, Object>>> entry) {
        try {
            return entry.getValue().stream().map(map -> statistic.getStatisticalFields().stream().map(item -> {
                Object value = map.get(item);
                if (value instanceof Number) {
                    return new BigDecimal(value.toString());
                } else if (value instanceof String && StringUtils.isNotEmpty((String) value)) {
                    return new BigDecimal((String) value);
                } else {
                    return BigDecimal.ZERO;
                }
            }).reduce(BigDecimal.ZERO, BigDecimal::add)).reduce(BigDecimal.ZERO, BigDecimal::add);
        } catch (NumberFormatException e) {
            LOGGER.error("数值转换错误: {}", e.getMessage());
            return BigDecimal.ZERO;
        } catch (Exception e) {
            LOGGER.error("计算总和时发生异常: {}", e.getMessage());
            return BigDecimal.ZERO;
        }
    }

    /**
     * Adds each field of each row to stats. A null, or a string not matching an optional minus,
     * digits and an optional fraction, is logged and skipped, so "+5", "1e3" and ".5" are left
     * out.
     */
    private static void handleStatsList(Statistic statistic, Map.Entry<Map, List<Map<String, Object>>> entry, DescriptiveStatistics stats) {
        entry.getValue().forEach(map -> {
            for (String item : statistic.getStatisticalFields()) {
                Object valueObj = map.get(item);

                if (valueObj == null) {
                    LOGGER.warn("Group error, value is null for field: {}", item);
                    continue;
                }

                double value;

                if (valueObj instanceof Number) {
                    value = ((Number) valueObj).doubleValue();
                } else if (valueObj instanceof String && String.valueOf(valueObj).matches("-?\\d+(\\.\\d+)?")) {
                    value = Double.parseDouble(String.valueOf(valueObj));
                } else {
                    LOGGER.warn("Group error, value is not a valid number or field,key: {}, value: {}", item, valueObj);
                    continue;
                }
                stats.addValue(value);
            }
        });
    }

    /**
     * Keeps the largest text of the first field; an empty running value counts as unset, and null
     * is read as "null".
     */
    private static String getMaxString(Statistic statistic,String max,Map dataMap){
        String date = String.valueOf(dataMap.get(statistic.getStatisticalFields().get(0)));
        if(StringUtils.isEmpty(max)){
            max = date;
        }else{
            max = date.compareTo(max) > 0 ? date : max;
        }
        return max;
    }

    /**
     * Copies values[startPods..endPods] with both ends inclusive. An end below the start copies
     * nothing, while an index outside the list throws IndexOutOfBoundsException.
     */
    private static void limitValue(int startPods, int endPods, List<Map<String, Object>> newValues, List<Map<String, Object>> values) {
        for (int i = startPods; i <= endPods; i++) {
            // 新的组内数据
            newValues.add(values.get(i));
        }
    }

    /**
     * Blank text means 0; other text must be an integer, or Integer.valueOf throws
     * NumberFormatException.
     */
    private static Integer dealPods(String pods) {
        if(StringUtils.isBlank(pods)){
            return 0;
        }
        return Integer.valueOf(pods);
    }

    /**
     * Applies the same filtering as handleStatsList but keeps the values in a list, in row order
     * then field order, which irr and npv treat as cash-flow periods.
     */
    private static List<Double> handleDoubleValue(Statistic statistic , Map.Entry<Map, List<Map<String, Object>>> entry){
        List<Double> values = new ArrayList<>();
        entry.getValue().forEach(map -> {
            for (String item : statistic.getStatisticalFields()) {
                Object valueObj = map.get(item);

                if (valueObj == null) {
                    LOGGER.warn("Group error, value is null for field: {}", item);
                    continue;
                }

                double value;

                if (valueObj instanceof Number) {
                    value = ((Number) valueObj).doubleValue();
                } else if (valueObj instanceof String && String.valueOf(valueObj).matches("-?\\d+(\\.\\d+)?")) {
                    value = Double.parseDouble(String.valueOf(valueObj));
                } else {
                    LOGGER.warn("Group error, value is not a valid number or field,key: {}, value: {}", item, valueObj);
                    continue;
                }
                values.add(value);
            }
        });
        return values;
    }

}
