/*
 * Turns a list of recast operation maps into a MicroTrans pipeline of steps, runs that pipeline
 * through the TransEngine, and wraps list results for further use. buildTransByRecast always
 * begins with a spread step and a truncateKey step. It then reorders the recasts into a fixed
 * sequence and adds one or two steps for each recast that is usable. runTransByRecast passes that
 * pipeline through JSON into a TransDataManger, together with the data and the tenant id, before
 * the engine runs it. buildPullingData lifts start_time and end_time from a list of records into a
 * wrapper map that also holds the records.
 */
package com.drarenor.athena.executionengine.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.model.trans.GroupElement;
import com.drarenor.athena.executionengine.model.trans.MicroTrans;
import com.drarenor.athena.executionengine.model.trans.Statistic;
import com.drarenor.athena.executionengine.model.trans.StepElement;
import com.drarenor.athena.executionengine.trans.TransDataManger;
import com.drarenor.athena.executionengine.trans.TransEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class TranCovertUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(TranCovertUtils.class);

    /**
     * 构建步骤
     *
     * @param recasts
     * @return
     */
    public static MicroTrans buildTransByRecast(List<Map<String, Object>> recasts) {
        MicroTrans microTrans = new MicroTrans();

        List<StepElement> stepElements = new ArrayList<>();
        // stepIndex is pre-incremented for each step name, so spread_1 and truncateKey_1 both use
        // 1, and the first recast step gets the suffix _2.
        int stepIndex = 0;
        stepElements.add(StepElement.buildSpread("spread_" + ++stepIndex));
        stepElements.add(StepElement.buildTruncateKey("truncateKey_" + stepIndex));
        //用TreeMap按固定顺序重排recast
        List<Map<String, Object>> newRecasts = new ArrayList<>();
         if (!CollectionUtils.isEmpty(recasts)) {
            // A recast's position is the offset of its name in the fixed string: filter 0, measure
            // 7, distinct 15, calculate 24, having 34, sort 41, limit 46, seqNo 52, choose 58. The
            // TreeMap therefore iterates the recasts in that order. A name that is not found is
            // dropped, and recasts sharing a name collapse to the last one seen.
            TreeMap<Integer, Map<String, Object>> orderedRecastMap = new TreeMap<>();
            for (Map<String, Object> recast : recasts) {
                String type = (String) recast.get("name");
                int index = "filter,measure,distinct,calculate,having,sort,limit,seqNo,choose".indexOf(type);
                if (index != -1) {
                    orderedRecastMap.put(index, recast);
                }
            }
            newRecasts = new ArrayList<>(orderedRecastMap.values());
            }

        // measure appends to this list in place, while distinct reassigns the variable to the
        // recast's own fields list.
        List<String> fields = new ArrayList<>(8);
        for (Map<String, Object> recast : newRecasts) {
            String name = (String) recast.get("name");
            //排除筛选条件为空的操作
            if (("filter".equals(name) || "measure".equals(name)
                    || "having".equals(name) || "sort".equals(name)
                    || "limit".equals(name))
                    &&
                    (recast.get("condition") == null
                            || (recast.get("condition") instanceof List && CollectionUtils.isEmpty((Collection) recast.get("condition")))
                            || (recast.get("condition") instanceof Map && CollectionUtils.isEmpty((Map) recast.get("condition"))))) {
                // filter, measure, having, sort and limit need a condition. A null condition, an
                // empty List or an empty Map skips the recast without using a step index.
                continue;
            }
            if ("filter".equals(name)) {
                stepElements.add(StepElement.buildFilter("filter_" + ++stepIndex, (Map<String, Object>) recast.get("condition")));
            } else if ("measure".equals(name)) {
                //获取需要的字段，带上distinct
                buildDistinctField(fields, (Map<String, Object>) recast.get("condition"));
                stepElements.add(StepElement.buildGroup("group_" + ++stepIndex, (Map<String, Object>) recast.get("condition")));
                // The extra distinct step is added only when the group condition produced at least
                // one field.
                if (!CollectionUtils.isEmpty(fields)) {
                    stepElements.add(StepElement.buildDistinct("distinct_" + ++stepIndex, fields));
                }
            } else if ("distinct".equals(name)) {
                fields = (List<String>) recast.get("fields");
                stepElements.add(StepElement.buildDistinct("distinct_" + ++stepIndex, fields));
            } else if ("calculate".equals(name)){
                // calculate is skipped when its rule is null or an empty collection.
                if (recast.get("rule") == null
                        || CollectionUtils.isEmpty((Collection) recast.get("rule"))) {
                    continue;
                }
                stepElements.add(StepElement.buildCalculate("calculate_" + ++stepIndex, (List<String>) recast.get("rule")));
            } else if ("having".equals(name)) {
                stepElements.add(StepElement.buildHaving("having_" + ++stepIndex, (Map<String, Object>) recast.get("condition")));
            } else if ("sort".equals(name)) {
                // sort, limit and seqNo all reuse the group builder and differ only in the step
                // name prefix. seqNo has no empty-condition check.
                stepElements.add(StepElement.buildGroup("group-sort_" + ++stepIndex, (Map<String, Object>) recast.get("condition")));
            } else if ("limit".equals(name)) {
                stepElements.add(StepElement.buildGroup("group-limit_" + ++stepIndex, (Map<String, Object>) recast.get("condition")));
            } else if ("seqNo".equals(name)) {
                stepElements.add(StepElement.buildGroup("group-seqNo_" + ++stepIndex, (Map<String, Object>) recast.get("condition")));
            } else if ("choose".equals(name)
                    && recast.get("fields") != null
                    && !(recast.get("fields") instanceof Map)
                    && !(recast.get("fields") instanceof List && CollectionUtils.isEmpty((Collection) recast.get("fields")))) {
                // choose needs fields that are non-null, not a Map and not an empty List.
                // Otherwise it adds no step, like any name not matched above.
                stepElements.add(StepElement.buildChoose("group-choose_" + ++stepIndex, (String) recast.get("type"), (List) recast.get("fields")));
            }
        }
        microTrans.setStep(stepElements);
        // The order list is derived from the finished step list.
        microTrans.setOrder(MicroTrans.buildOrderListByStepList(stepElements));
        return microTrans;
    }

    /**
     * 根据recasts构建步骤并运行
     * @param recasts
     * @param data
     * @param tenantId
     * @return
     */
    public static Object runTransByRecast(List<Map<String, Object>> recasts, Object data, String tenantId) {
        try {
            MicroTrans microTrans = buildTransByRecast(recasts);
            // The pipeline is serialized to JSON and parsed back with JsonUtil.getObject, then
            // handed to TransDataManger along with the raw data and the tenant id.
            TransDataManger transDataManger = new TransDataManger(JsonUtil.getObject(JsonUtil.getJsonString(microTrans)), data, tenantId);
            // The engine is looked up from the application context on every call.
            TransEngine transEngine = ContextUtils.getBean(TransEngine.class);
            return transEngine.runEngine(transDataManger);
        } catch (Exception e) {
            LOGGER.error("原数据："+ JsonUtil.getJsonString(data) + "recasts：" + JsonUtil.getJsonString(recasts));
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 获取需要的字段
     * @param fields
     * @param conditions
     */
    private static void buildDistinctField(List<String> fields, Map<String, Object> conditions) {
        // The condition map is converted to a GroupElement through a JSON round trip. All its
        // group fields are appended, followed by the new field of each statistic whose method is
        // count, sum, average, min or max; other methods add nothing. For example, group field
        // city plus a sum statistic with new field total appends city, then total.
        GroupElement groupElement = JsonUtil.getObject(JsonUtil.getJsonString(conditions), GroupElement.class);
        fields.addAll(groupElement.getFields());
        List<Statistic> statistics = groupElement.getStatistics();
        for (Statistic statistic : statistics) {
            if ("count".equals(statistic.getStatisticalMethod())
                    || "sum".equals(statistic.getStatisticalMethod())
                    || "average".equals(statistic.getStatisticalMethod())
                    || "min".equals(statistic.getStatisticalMethod())
                    || "max".equals(statistic.getStatisticalMethod())) {
                fields.add(statistic.getNewField());
            }
        }
    }

    /**
     * 拉取构建数据：提取start_time、end_time并包装数据
     *
     * @param transData
     * @return
     */
    public static Object buildPullingData(Object transData) {
        Map<String, Object> responseData = new HashMap<>(1);
        Map<String, Object> data = new HashMap<>(3);
        // Only List input is rewrapped; any other input is returned as is.
        if (transData instanceof List) {
            JSONArray objects = JsonUtil.getList(JsonUtil.getJsonString(transData));
            JSONArray newObjects = new JSONArray();
            JSONObject object;
            for (int i = 0; i < objects.size(); i++) {
                object = objects.getJSONObject(i);
                // The first record with a non-null start_time or end_time supplies that key, and
                // later records cannot overwrite it. If no record has the key, it stays absent.
                // Every record is copied into the new array in its original order.
                if (!data.keySet().contains("start_time") && object.get("start_time") != null) {
                    data.put("start_time", object.get("start_time"));
                }
                if (!data.keySet().contains("end_time") && object.get("end_time") != null) {
                    data.put("end_time", object.get("end_time"));
                }
                newObjects.add(object);
            }
            data.put("data", newObjects);
            // responseData only wraps data for the log message. The caller receives data itself,
            // which holds the records under data plus any start_time and end_time found.
            responseData.put("data", data);
            LOGGER.error("二次计算的data：{" + JsonUtil.getJsonString(responseData) + " }");
            return data;
        } else {
            return transData;
        }
    }

    /**
     * 通过JsonArray构建步骤，目前直接返回null
     *
     * @param microTrans
     * @return
     */
    public static MicroTrans buildTransByJsonArray(JSONArray microTrans) {
        return null;
    }

}
