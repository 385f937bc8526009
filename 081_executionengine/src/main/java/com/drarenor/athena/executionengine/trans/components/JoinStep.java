/*
 * Joins two named datasets of the current transformation into one list of row maps, using the join
 * type in the step element ("left", "right", "full", "inner" or "cross"). doDealData fetches both
 * sides by name and returns early when a side is null. It then works out which output fields each
 * side contributes, typed from the first record of that step's data in the transformation data
 * manager, and passes control to joinData, innerJoinData or crossJoinData. All three build each
 * output row through mergeData. joinData and innerJoinData match rows by a string key built from
 * the join field values, and a full join runs joinData in both directions and then removes
 * duplicate rows.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.model.trans.DealResult;
import com.drarenor.athena.executionengine.model.trans.JoinSelectElement;
import com.drarenor.athena.executionengine.model.trans.StepElement;
import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 关联数据组件
 */
@Component("join")
public class JoinStep extends TransAbstractStep {
    private static final Logger LOGGER = LoggerFactory.getLogger(InputStep.class);
    @Override
    public boolean defineCheck(StepElement stepElement) {
        return true;
    }

    @Override
    public DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        StepElement stepElement = step.getStepElement();
        try {
            // 1 数据初始化
            String dataLtName = stepElement.getDataLt();
            Object dataLt = getCurrentData(dataLtName);
            String dataRtName = stepElement.getDataRt();
            Object dataRt = getCurrentData(dataRtName);
            // The null checks run in this order, so for "left" a null left side wins over a null
            // right side and both null gives an empty list. For "inner" a null on either side gives
            // an empty list. For "right", "full" and "cross" a null on one side returns the other
            // side as is, and that side may itself be null.
            if (dataLt == null && "left".equals(stepElement.getType())) {
                //如果左空  左联等同于 左边为空  直接返回空集合
                dealResult.setSuccess(new ArrayList<>());
                return dealResult;
            }

            if (dataRt == null && "left".equals(stepElement.getType())) {
                //如果右空  左联等同于 左边 直接返回左边
                dealResult.setSuccess(dataLt);
                return dealResult;
            }
            if (dataRt == null && "right".equals(stepElement.getType())) {
                //如果右空  右连等同于 右边为空  直接返回空集合
                dealResult.setSuccess(new ArrayList<>());
                return dealResult;
            }

            if (dataLt == null && "right".equals(stepElement.getType())) {
                //如果左空  右联 直接返回右边
                dealResult.setSuccess(dataRt);
                return dealResult;
            }

            if (dataLt == null && "full".equals(stepElement.getType())) {
                //如果左空  全连 直接返回右边
                dealResult.setSuccess(dataRt);
                return dealResult;
            }

            if (dataRt == null && "full".equals(stepElement.getType())) {
                //如果右空  全连 直接返回左边
                dealResult.setSuccess(dataLt);
                return dealResult;
            }

            if (dataLt == null && "inner".equals(stepElement.getType())) {
                //如果左空  内联 直接返回空集合
                dealResult.setSuccess(new ArrayList<>());
                return dealResult;
            }

            if (dataRt == null && "inner".equals(stepElement.getType())) {
                //如果右空  内联 直接返回空集合
                dealResult.setSuccess(new ArrayList<>());
                return dealResult;
            }
            if (dataLt == null && "cross".equals(stepElement.getType())) {
                //如果左空  交叉 直接返回右边
                dealResult.setSuccess(dataRt);
                return dealResult;
            }

            if (dataRt == null && "cross".equals(stepElement.getType())) {
                //如果右空  交叉 直接返回左边
                dealResult.setSuccess(dataLt);
                return dealResult;
            }


            // Past the null checks, a side that is not a List fails here with a
            // ClassCastException, which the catch block logs and rethrows.
            List<Map<String, Object>> leftList = (List<Map<String, Object>>) dataLt;
            List<Map<String, Object>> rightList = (List<Map<String, Object>>) dataRt;

            List<String> leftFields = stepElement.getLeftFields();
            List<String> rightFields = stepElement.getRightFields();

            List<JoinSelectElement> selectLtFieldList = stepElement.getSelectLtFields();
            List<JoinSelectElement> selectRtFieldList = stepElement.getSelectRtFields();

            // 2. 分析select字段
            selectLtFieldList = analyseSelectKeys(dataLtName, selectLtFieldList);
            // Only for a right join, left select fields whose output name equals a left join field
            // are dropped. Matched left values are written after right values in mergeData, so
            // this keeps the key column from the right row; for example, with leftFields ["id"]
            // and left selects id->id and name->name, only name->name stays.
            if ("right".equals(stepElement.getType())) {
                List<JoinSelectElement> selectFields = new ArrayList<>();
                //右关联  只留右 边的字段
                for (JoinSelectElement jse : selectLtFieldList) {
                    if (!leftFields.contains(jse.getNewField())) {
                        selectFields.add(jse);
                    }
                }
                selectLtFieldList = selectFields;
            }
            if ("full".equals(stepElement.getType()) || "right".equals(stepElement.getType())) {
                selectRtFieldList = analyseSelectKeys(dataRtName, selectRtFieldList);
            } else {
                selectRtFieldList = analyseSelectKeys(dataRtName, selectRtFieldList);
            }
            // For a type string other than the five handled below, this stays empty and becomes
            // the result.
            List<Map<String, Object>> data = new ArrayList<>();
            // For a right join the arguments are swapped so right rows drive the loop and left
            // rows are the looked-up side; on shared output names, values from the matched left
            // row then overwrite the right ones.
            if ("left".equals(stepElement.getType())) {
                // 3.2 以循环左数据进行关联
                data = joinData(leftList, rightList, selectLtFieldList, selectRtFieldList, leftFields, rightFields);
            } else if ("right".equals(stepElement.getType())) {
                // 3.3 以循环右数据进行关联
                data = joinData(rightList, leftList, selectRtFieldList, selectLtFieldList, rightFields, leftFields);
            } else if ("full".equals(stepElement.getType())) {
                //全连接
                List<Map<String, Object>> leftDatas = joinData(leftList, rightList, selectLtFieldList, selectRtFieldList, leftFields, rightFields);
                // The reverse pass adds right rows with no left match. Matched pairs appear in
                // both passes and collapse in the set below only when both passes give equal
                // values for every output key.
                List<Map<String, Object>> rightDatas = joinData(rightList, leftList, selectRtFieldList, selectLtFieldList, rightFields, leftFields);
                leftDatas.addAll(rightDatas);

                // 定义一个新的列表来存放去重后的结果
                List<Map<String, Object>> mergedDeduplicatedList = new ArrayList<>();

                // 定义一个集合来存放已经存在的Map
                Set<Map<String, Object>> set = new HashSet<>();

                // 遍历合并后的列表
                for (Map<String, Object> map : leftDatas) {
                    // 使用new HashMap来复制原始的Map对象
                    Map<String, Object> hashMap = new HashMap<>(map);

                    // 检查复制后的Map是否已经存在于集合中
                    if (set.add(hashMap)) {
                        // 如果不存在，则添加到去重后的列表中
                        mergedDeduplicatedList.add(hashMap);
                    }
                }
                data = mergedDeduplicatedList;
            } else if ("inner".equals(stepElement.getType())) {
                //内连接：左右表都必须有的数据 才会产生结果
                data = innerJoinData(leftList, rightList, selectLtFieldList, selectRtFieldList, leftFields, rightFields);
            } else if ("cross".equals(stepElement.getType())) {
                //交叉数据
                data = crossJoinData(leftList, rightList, selectLtFieldList, selectRtFieldList);
            }

            // Logs both input counts, the join type and the output count, with "null or empty" in
            // place of a count for an empty or null list; the last argument is troubleshooting
            // text passed with the entry.
            LogUtils.buildAgileLog("joinData", LogUtils.SUCCESS,String.format("leftData条数:%s ,joinData条数:%s ,join方式:%s", CollectionUtils.isEmpty(leftList) ? "null or empty" : leftList.size(), CollectionUtils.isEmpty(rightList) ? "null or empty" : rightList.size(),stepElement.getType()),
                    String.format("join后数据条数:%s ", CollectionUtils.isEmpty(data) ? "null or empty" : data.size()), "1.检查关联操作查看使用的关联语句（如JOIN语句）及其条件。\n" +
                            "2.对于聚合查询，确认维度字段已包含在关联条件中。\n" +
                            "3.在数据库中使用TRIM()函数检查关联字段是否含空格。\n" +
                            "4.调整关联语句，重新运行查询，若仍不能解决，联系平台技术支持人员。");

            dealResult.setSuccess(data);
            return dealResult;
        }catch (Exception e){
            // The exception is rethrown unchanged, so the caller gets it and no DealResult is
            // returned.
            LOGGER.error("join组件出现异常");
            throw e;
        }
    }

    /**
     * 解析字段
     */
    private List<JoinSelectElement> analyseSelectKeys(String stepName, List<JoinSelectElement>  selectFieldList) {
        // Field types come from the first record alone, so a field that is null or absent there is
        // typed "string" and later gets "" as its default.
        List<JoinSelectElement> selectList = new ArrayList<>();

        Object record = null;
        // A non-empty list gives its first element as the sample record and a single Map is used
        // as is; anything else, including an empty list, leaves record null.
        Object stepData = getTransDataManager().getStepDataCollection(stepName);
        if (stepData instanceof List && CollectionUtils.isNotEmpty((List<Map<String, Object>>) stepData)) {
            record = ((ArrayList<Map<String, Object>>) getTransDataManager().getStepDataCollection(stepName)).get(0);
        } else if (stepData instanceof Map) {
            record = stepData;
        }
        if (record == null) {
            // With no sample record this side selects no fields, so mergeData writes nothing from
            // it; for example, a left join against an empty right list returns the left rows with
            // only left columns.
            return Collections.EMPTY_LIST;
        }
        Map<String, Object> map = (Map<String, Object>) record;


        if (CollectionUtils.isEmpty(selectFieldList)) {
            //前端没配select字段
            map.forEach((k, v) -> {
                if (v instanceof Number) {
                    selectList.add(new JoinSelectElement(k, k, "number"));
                } else if (v instanceof Boolean) {
                    selectList.add(new JoinSelectElement(k, k, "boolean"));
                } else {
                    selectList.add(new JoinSelectElement(k, k, "string"));
                }
            });
            return selectList;
        }

        // 遍历selectFieldList列表，按首条记录中字段值的类型确定字段类型
        for (JoinSelectElement jse : selectFieldList) {
            if (map.get(jse.getField()) instanceof Number) {
                // The new field name is taken from the configured element, so each output key uses
                // the configured name.
                selectList.add(new JoinSelectElement(jse.getField(), jse.getNewField(), "number"));
            } else if (map.get(jse.getField()) instanceof Boolean) {
                selectList.add(new JoinSelectElement(jse.getField(), jse.getNewField(), "boolean"));
            } else {
                selectList.add(new JoinSelectElement(jse.getField(), jse.getNewField(), "string"));
            }
        }
        return selectList;
    }

    /**
     * 执行数据join
     */
    private List<Map<String, Object>> joinData(List<Map<String, Object>> leftList, List<Map<String, Object>> rightList,
                                               List<JoinSelectElement> selectLtFieldList, List<JoinSelectElement> selectRtFieldList,
                                               List<String> leftFields, List<String> rightFields) {
        // Right rows are grouped by index key once, so each left row is a single map lookup. A
        // left row with k matches yields k rows and one with none yields one row with right
        // defaults; right rows that match nothing are dropped. Two left rows, one matching three
        // right rows, give four rows.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, List<Map<String, Object>>> map2Index = rightList.stream().collect(Collectors
                .groupingBy(map -> buildIndexKey(map, rightFields)));
        for (Map<String, Object> left : leftList) {
            String key = buildIndexKey(left, leftFields);
            List<Map<String, Object>> rightData = map2Index.get(key);
            if (CollectionUtils.isEmpty(rightData)) {
                mergeData(selectLtFieldList, selectRtFieldList, list, left, null);
            } else {
                for (Map<String, Object> right : rightData) {
                    mergeData(selectLtFieldList, selectRtFieldList, list, left, right);
                }
            }
        }
        return list;
    }

    /**
     * Appends each value's string form plus "&&", so values 1 and null give "1&&null&&". Hence
     * Integer 1 and String "1" match, a null value matches a missing field, and an empty field
     * list gives "" for every row, making every left row match every right row.
     */
    private String buildIndexKey(Map<String, Object> data, List<String> fields) {
        StringBuilder indexKey = new StringBuilder();
        for (String field : fields) {
            indexKey.append(data.get(field));
            indexKey.append("&&");
        }
        return indexKey.toString();
    }

    /**
     * Compares values pairwise by position with Objects.equals, pairing leftFields[i] with
     * rightFields[i]; rightFields must be at least as long as leftFields, and the first mismatch
     * ends the loop.
     */
    private boolean checkIsMatch(List<String> leftFields, List<String> rightFields, Map<String, Object> left, Map<String, Object> right) {
        boolean isMatch = true;
        for (int i = 0; i < leftFields.size(); i++) {
            if (!Objects.equals(left.get(leftFields.get(i)), right.get(rightFields.get(i)))) {
                isMatch = false;
                break;
            }
        }
        return isMatch;
    }

    /**
     * 合并满足条件的左右数据
     */
    private void mergeData(List<JoinSelectElement> selectLtFieldList, List<JoinSelectElement> selectRtFieldList, List<Map<String, Object>> list,
                           Map<String, Object> left, Map<String, Object> right) {
        // Left select values go in first under their new names, and a missing source key yields
        // null. A present right row then overwrites shared names, while with no right row defaults
        // only fill names the left side did not set. The row is appended to the caller's list.
        Map<String, Object> map = new HashMap<>();
        for (JoinSelectElement element : selectLtFieldList) {
            map.put(element.getNewField(), left.get(element.getField()));
        }
        for (JoinSelectElement element : selectRtFieldList) {
            if (right != null) {
                map.put(element.getNewField(), right.get(element.getField()));
            } else {
                // No matching record on the right side, use the type's default value
                if (!map.containsKey(element.getNewField())) {
                    map.put(element.getNewField(), getJoinDefaultValue(element.getType()));
                }
            }
        }
        list.add(map);
    }

    /**
     * 获取joinDefaultValue
     */
    private Object getJoinDefaultValue(String type) {
        // The types built by analyseSelectKeys are always one of these three strings; "number"
        // gives Integer 0, not a value of the column's own numeric class.
        switch (type) {
            case "number":
                return 0;
            case "boolean":
                return false;
            default:
                return "";
        }
    }

    /**
     * 内关联
     */
    private List<Map<String, Object>> innerJoinData(List<Map<String, Object>> leftList, List<Map<String, Object>> rightList,
                                               List<JoinSelectElement> selectLtFieldList, List<JoinSelectElement> selectRtFieldList,
                                               List<String> leftFields, List<String> rightFields) {
        // Same indexed lookup as joinData, but left rows with no matching group produce no row, so
        // the result holds only matched pairs.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, List<Map<String, Object>>> map2Index = rightList.stream().collect(Collectors
                .groupingBy(map -> buildIndexKey(map, rightFields)));
        for (Map<String, Object> left : leftList) {
            String key = buildIndexKey(left, leftFields);
            List<Map<String, Object>> rightData = map2Index.get(key);
            if (!CollectionUtils.isEmpty(rightData)) {
                for (Map<String, Object> right : rightData) {
                    mergeData(selectLtFieldList, selectRtFieldList, list, left, right);
                }
            }
        }
        return list;
    }

    /**
     * 交叉关联
     */
    private List<Map<String, Object>> crossJoinData(List<Map<String, Object>> leftList, List<Map<String, Object>> rightList,
                                                    List<JoinSelectElement> selectLtFieldList, List<JoinSelectElement> selectRtFieldList) {
        // An empty side returns the other list itself, unchanged and not reshaped by the select
        // fields.
        if (CollectionUtils.isEmpty(leftList)) {
            return rightList;
        }
        if (CollectionUtils.isEmpty(rightList)) {
            return leftList;
        }
        // Every left row pairs with every right row, so 3 left and 4 right rows give 12 rows.
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> left : leftList) {
            for (Map<String, Object> right : rightList) {
                mergeData(selectLtFieldList, selectRtFieldList, list, left, right);
            }
        }
        return list;
    }
}
