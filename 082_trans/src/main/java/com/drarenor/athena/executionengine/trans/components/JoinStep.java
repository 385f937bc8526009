/*
 * Joins the outputs of two earlier steps, each looked up by name, into one list of row maps. The
 * configured join type (left, right, full, inner or cross) picks the method. doDealData first
 * returns early when one side is missing. It then builds typed output columns for each side from
 * that side's first record, and hands the rows to joinData for outer joins, innerJoinData or
 * crossJoinData. Outer-join rows are assembled by combineJoinRow, inner and cross rows by
 * mergeData. Rows are matched by a string key made from the join-field values, so values match
 * when their string forms are equal.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.trans.pojo.element.DealResult;
import com.drarenor.athena.executionengine.trans.pojo.element.JoinSelectElement;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;

import java.util.ArrayList;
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
 * join组件
 */
@Component("join")
public class JoinStep extends TransAbstractStep {
    private static final Logger LOGGER = LoggerFactory.getLogger(InputStep.class);

    /**
     * Accepts every step element; no configuration is rejected at this stage.
     */
    @Override
    public boolean defineCheck(StepElement stepElement) {
     return true;
    }

    @Override
    public DealResult doDealData(Step step) {
        // The type string is compared exactly; a type outside the five handled ones skips every
        // branch below and yields an empty list, since data starts as an empty ArrayList.
        DealResult dealResult = new DealResult();
        StepElement stepElement = step.getStepElement();
        try {
            String dataLtName = stepElement.getDataLt();
            Object dataLt = getCurrentData(dataLtName);
            String dataRtName = stepElement.getDataRt();
            Object dataRt = getCurrentData(dataRtName);
            //左联 左侧数据为空则为空，右侧数据为空则取左侧数据
            if (dataLt == null && "left".equals(stepElement.getType())) {
                dealResult.setSuccess(new ArrayList<>());
                return dealResult;
            }
            if (dataRt == null &&"left".equals(stepElement.getType())) {
                dealResult.setSuccess(dataLt);
                return dealResult;
            }
            //右联 右侧数据为空则为空，左侧数据为空则取右侧数据
            if (dataRt == null && "right".equals(stepElement.getType())) {
                dealResult.setSuccess(new ArrayList<>());
                return dealResult;
            }
            if (dataLt == null && "right".equals(stepElement.getType())) {
                dealResult.setSuccess(dataRt);
                return dealResult;
            }
            //全联 数据为空则获得不为空的数据
            if (dataLt == null && "full".equals(stepElement.getType())) {
                dealResult.setSuccess(dataRt);
                return dealResult;
            }
            if (dataRt == null && "full".equals(stepElement.getType())) {
                dealResult.setSuccess(dataLt);
                return dealResult;
            }
            //内联 一方数据为空则为空
            if (dataLt == null && "inner".equals(stepElement.getType())) {
                dealResult.setSuccess(new ArrayList<>());
                return dealResult;
            }
            if (dataRt == null && "inner".equals(stepElement.getType())) {
                dealResult.setSuccess(new ArrayList<>());
                return dealResult;
            }
            //交叉联 一方数据为空则获得另一方的数据
            if (dataLt == null && "cross".equals(stepElement.getType())) {
                dealResult.setSuccess(dataRt);
                return dealResult;
            }
            if (dataRt == null && "cross".equals(stepElement.getType())) {
                dealResult.setSuccess(dataLt);
                return dealResult;
            }


            // Both sides must be lists of maps at this point; any other shape throws
            // ClassCastException, which is logged and rethrown by the catch block.
            List<Map<String, Object>> leftList = (List<Map<String, Object>>) dataLt;
            List<Map<String, Object>> rightList = (List<Map<String, Object>>) dataRt;
            List<String> leftFields = stepElement.getLeftFields();
            List<String> rightFields = stepElement.getRightFields();
            List<JoinSelectElement> selectLtFieldList = stepElement.getSelectLtFields();
            List<JoinSelectElement> selectRtFieldList = stepElement.getSelectRtFields();
            // Column types are read from the trans data manager's collection for each step name,
            // which is a separate lookup from getCurrentData above.
            selectLtFieldList = analyseSelectKeys(dataLtName, selectLtFieldList);
            selectRtFieldList = analyseSelectKeys(dataRtName, selectRtFieldList);

            // 右联接时，将左侧非联接键的输出字段并入右侧输出字段
            if ("right".equals(stepElement.getType())) {
                for (JoinSelectElement jse : selectLtFieldList) {
                    if (!leftFields.contains(jse.getNewField())) {
                        selectRtFieldList.add(jse);
                    }
                }
            }

            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            if ("left".equals(stepElement.getType())) {
                data = joinData(leftList, rightList, selectLtFieldList, selectRtFieldList, leftFields, rightFields,stepElement.isEnableOnFieldCompletion());
            } else if ("right".equals(stepElement.getType())) {
                // A right join is the left-join routine with every argument pair swapped, so right
                // rows drive the output and keep their order.
                data = joinData(rightList, leftList, selectRtFieldList, selectLtFieldList, rightFields, leftFields,stepElement.isEnableOnFieldCompletion());
            } else if ("full".equals(stepElement.getType())) {
                // The full join runs the outer join in both directions and concatenates the
                // results, so a matched pair usually appears once from each pass.
                List<Map<String, Object>> leftDatas = joinData(leftList, rightList, selectLtFieldList, selectRtFieldList, leftFields, rightFields, stepElement.isEnableOnFieldCompletion());
                List<Map<String, Object>> rightDatas = joinData(rightList, leftList, selectRtFieldList, selectLtFieldList, rightFields, leftFields, stepElement.isEnableOnFieldCompletion());
                leftDatas.addAll(rightDatas);

                List<Map<String, Object>> mergedDeduplicatedList = new ArrayList<>();
                Set<Map<String, Object>> set = new HashSet<>();
                for (Map<String, Object> map : leftDatas) {
                    // Each row is copied into a HashMap and deduplicated through HashSet, which
                    // compares whole entry sets. The first copy is kept in order. This also
                    // collapses identical rows from a single side, and it removes a matched pair's
                    // second copy only when both passes produced the same entries.
                    Map<String, Object> hashMap = new HashMap<>(map);
                    if (set.add(hashMap)) {
                        mergedDeduplicatedList.add(hashMap);
                    }
                }
                data = mergedDeduplicatedList;
            } else if ("inner".equals(stepElement.getType())) {
                // The inner join emits only matched pairs and never fills in missing values.
                data = innerJoinData(leftList, rightList, selectLtFieldList, selectRtFieldList, leftFields, rightFields);
            } else if ("cross".equals(stepElement.getType())) {
                data = crossJoinData(leftList, rightList, selectLtFieldList, selectRtFieldList);
            }

            dealResult.setSuccess(data);
        } catch (Exception e) {
            // Only a fixed message is logged; the exception is rethrown unchanged so the caller
            // still sees the failure.
            LOGGER.error("join组件出现异常");
            throw e;
        }
        return dealResult;
    }


    /**
     * Column types come from the first record only. Later records with other value types do not
     * change them. The output name is the configured newField. With no configured fields, every
     * key of the first record is selected.
     */
    private List<JoinSelectElement> analyseSelectKeys(String stepName, List<JoinSelectElement> selectFieldList) {
        List<JoinSelectElement> selectList = new ArrayList<>();
        Object record = null;
        // A list supplies its first element only when it is non-empty; a single map is used as the
        // sample record itself.
        Object stepData = getTransDataManager().getStepDataCollection(stepName);
        if (stepData instanceof  List && CollectionUtils.isNotEmpty((List)stepData) ) {
            record = ((ArrayList) getTransDataManager().getStepDataCollection(stepName)).get(0);
        }
        else if (stepData instanceof  Map){
            record = stepData;
        }

        // With no sample record (null, an empty list or another type), that side selects no
        // columns, so joined rows carry only the other side's fields.
        if(record == null){
            return new ArrayList<>();
        }
        Map<String, Object> map = (Map<String, Object>) record;
        if (CollectionUtils.isEmpty(selectFieldList)) {
            map.forEach((k, v) -> {
                // A null value falls through to "string". Example: {age: 3, ok: true, name: null}
                // gives number, boolean and string columns.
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

        for (JoinSelectElement jse : selectFieldList) {
            // A configured field missing from the first record also gets the "string" type, so its
            // default becomes an empty string.
            if (map.get(jse.getField()) instanceof Number) {
                selectList.add(new JoinSelectElement(jse.getField(), jse.getNewField(), "number"));
            } else if (map.get(jse.getField()) instanceof Boolean) {
                selectList.add(new JoinSelectElement(jse.getField(), jse.getNewField(), "boolean"));
            } else {
                selectList.add(new JoinSelectElement(jse.getField(), jse.getNewField(), "string"));
            }
        }
        return selectList;
    }



    private List<Map<String,Object>> joinData(List<Map<String, Object>> leftList, List<Map<String, Object>> rightList, List<JoinSelectElement> selectLtFieldList, List<JoinSelectElement> selectRtFieldList, List<String> leftFields, List<String> rightFields, boolean enableOnFieldCompletion) {
        List<Map<String, Object>> list = new ArrayList<>();

        // Right rows are grouped once by join key, and each left row is looked up in that index.
        // Each left row yields one output row per matching right row, or one row with no right
        // record. Example: left keys [1, 2] and right keys [1, 1] give three rows, two for key 1
        // and one unmatched row for key 2.
        Map<String, List<Map<String, Object>>> map2Index = rightList.stream().collect(Collectors.groupingBy(map -> buildIndexKey(map, rightFields)));
        for (Map<String, Object> left : leftList) {
            String key = buildIndexKey(left, leftFields);
            List<Map<String, Object>> rightData = map2Index.get(key);

            if (CollectionUtils.isEmpty(rightData)) {
                combineJoinRow(selectLtFieldList, selectRtFieldList, list, left, null, leftFields, rightFields, enableOnFieldCompletion);
            } else {
                for (Map<String, Object> right : rightData) {
                    combineJoinRow(selectLtFieldList, selectRtFieldList, list, left, right, leftFields, rightFields, enableOnFieldCompletion);
                }
            }
        }
        return list;
    }

    private String buildIndexKey(Map<String, Object> data, List<String> fields) {
        // Each field value's toString is followed by "&&", so fields [id, type] with {id: 7, type:
        // "a"} give "7&&a&&". A null value appears as "null", Integer 7 and String "7" give the
        // same key, and an empty field list gives "" for every row, so all rows match.
        StringBuilder indexKey = new StringBuilder();
        for (String field : fields) {
            indexKey.append(data.get(field));
            indexKey.append("&&");
        }
        return indexKey.toString();
    }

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

    private void combineJoinRow(List<JoinSelectElement> selectLtFieldList, List<JoinSelectElement> selectRtFieldList, List<Map<String, Object>> list, Map<String, Object> left, Map<String, Object> right, List<String> leftFields, List<String> rightFields, boolean enableOnFieldCompletion) {
        // Each output row is a new map keyed by output names; left columns are written first, so
        // right columns with the same name overwrite them.
        Map<String, Object> map = new HashMap<>();
        // 获取左侧字段值
        for (JoinSelectElement element : selectLtFieldList) {
            map.put(element.getNewField(), left.get(element.getField()));
        }
        // 获取右侧字段值
        if (CollectionUtils.isNotEmpty(selectRtFieldList)) {
            for (JoinSelectElement element : selectRtFieldList) {
                String newField = element.getNewField();
                String rightField = element.getField();
                // 右侧数据存在时使用右侧的值
                if (right != null) {
                    map.put(newField, right.get(rightField));
                    continue;
                }
                // 右侧数据为空：获取字段在右侧联接键中的索引
                int idx = rightFields.indexOf(rightField);
                // 使用左侧对应联接键的值补充空缺值
                if (idx != -1 && enableOnFieldCompletion) {
                    String leftField = leftFields.get(idx);
                    map.put(newField, left.get(leftField));
                }
                // 使用默认值补充空缺值
                else {
                    // Non-key columns, and key columns when completion is off, get the type
                    // default instead.
                    map.put(newField, getJoinDefaultValue(element.getType()));
                }
            }
        }
        // 无右侧输出字段时，按需用左侧联接键的值补充右侧联接字段
        else {
            // With no right columns selected, the right join-key names are added as columns only
            // when completion is on, whether or not a right row matched.
            rightFields.forEach(key -> {
                int idx = rightFields.indexOf(key);
                if (idx != -1 && enableOnFieldCompletion) {
                    String leftField = leftFields.get(idx);
                    map.put(key, left.get(leftField));
                }
            });
        }

        list.add(map);
    }


    /**
     * Used by the inner and cross joins. Right values overwrite same-named left values, and when
     * right is null a default is added only for names the left side has not already set.
     */
    private void mergeData(List<JoinSelectElement> selectLtFieldList, List<JoinSelectElement> selectRtFieldList, List<Map<String, Object>> list, Map<String, Object> left, Map<String, Object> right) {
        Map<String, Object> map = new HashMap<>();
        for (JoinSelectElement element : selectLtFieldList) {
            map.put(element.getNewField(), left.get(element.getField()));
        }

        for (JoinSelectElement element : selectRtFieldList) {
            if (right != null) {
                map.put(element.getNewField(), right.get(element.getField()));
            } else {
                if (!map.containsKey(element.getNewField())) {
                    map.put(element.getNewField(), getJoinDefaultValue(element.getType()));
                }
            }
        }

        list.add(map);
    }

    //根据type判断默认值
    private Object getJoinDefaultValue(String type) {
        // The type is expected to be one of the strings set by analyseSelectKeys; any other
        // non-null value gives an empty string, and a null type makes the switch throw
        // NullPointerException.
        switch (type) {
            case "number":
                return 0;
            case "boolean":
                return false;
            default:
                return "";
        }
    }

    private List<Map<String, Object>> innerJoinData(List<Map<String, Object>> leftList, List<Map<String, Object>> rightList, List<JoinSelectElement> selectLtFieldList, List<JoinSelectElement> selectRtFieldList, List<String> leftFields, List<String> rightFields) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Uses the same string-key index as joinData, but left rows without a match are skipped
        // rather than emitted.
        Map<String, List<Map<String, Object>>> map2Index = rightList.stream().collect(Collectors.groupingBy(map -> buildIndexKey(map, rightFields)));

        for (Map<String, Object> left : leftList) {
            String key = buildIndexKey(left, leftFields);
            List<Map<String, Object>> rightData = map2Index.get(key);

            if (CollectionUtils.isEmpty(rightData)) {
                continue;
            }
            for (Map<String, Object> right : rightData) {
                mergeData(selectLtFieldList,selectRtFieldList,list,left,right);
            }
        }
        return list;
    }

    private List<Map<String, Object>> crossJoinData(List<Map<String, Object>> leftList, List<Map<String, Object>> rightList, List<JoinSelectElement> selectLtFieldList, List<JoinSelectElement> selectRtFieldList) {
        // If one side is empty, the other list is returned as it is, without column selection or
        // defaults.
        if (CollectionUtils.isEmpty(leftList)) return rightList;
        if (CollectionUtils.isEmpty(rightList)) return leftList;

        List<Map<String, Object>> list = new ArrayList<>();
        // Every left row is paired with every right row in order, and no join keys are used, so
        // two left rows and three right rows give six rows.
        for (Map<String, Object> left : leftList) {
            for (Map<String, Object> right : rightList) {
                mergeData(selectLtFieldList,selectRtFieldList,list,left,right);
            }
        }
        return list;
    }
}
