/*
 * Matches data-inconsistency records, each keyed by a business key (bk), against row data.
 * comparisonData reads the bk records from the processor's paras and returns the rows they point
 * to, tagged with the work item, bk and old and new values for display. recordBkCompleted runs on
 * submit: it loads the bk records stored for a backlog, matches them against the submitted rows
 * and marks the matched ones completed. If the comparison service reports that a task exists, it
 * also gives up the matching comparison tasks. Both methods count a row as matching a bk when the
 * row holds every bk key with an equal value.
 */
package com.drarenor.athena.atdm.datasource.process.dataUniformity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.DataUniformityMongodbService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.SmartDataService;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.DataUniformityDTO;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.AsyncEventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据一致性处理：按异常BK找出不一致的数据，提交时记录已完成的BK并放弃对应的对比任务
 */
@Service
public class DataUnfiormityProcessor {
    private static final Logger log = LoggerFactory.getLogger(DataUnfiormityProcessor.class);
    @Autowired
    private DataUniformityMongodbService mongodbService;

    @Autowired
    private AtmcService atmcService;

    @Autowired
    private SmartDataService smartDataService;

    @Autowired
    private AsyncEventBus asyncEventBus;

    /**
     * 数据一致性检验，查看是哪些数据异常
     *
     * @param allDataList         节点执行结果数据
     * @param dataSourceProcessor 数据一致性DO
     * @return 需要显示的数据（异常数据）
     */
    public Set<Map<String, Object>> comparisonData(List<Map<String, Object>> allDataList, DataSourceProcessor dataSourceProcessor) {
        // Each paras entry goes through a JSON string to become a DTO, so paras must be a List
        // whose elements serialize to the DTO's shape.
        List<DataUniformityDTO> abnormalBkList = new ArrayList<>();
        List parasList = (List) dataSourceProcessor.getParas();
        for (Object parasObj : parasList) {
            abnormalBkList.add(JsonUtils.jsonToObject(JsonUtils.objectToString(parasObj), DataUniformityDTO.class));
        }
        // If either side has nothing to match, the result is an empty set, not null.
        if (CollectionUtils.isEmpty(allDataList) || CollectionUtils.isEmpty(abnormalBkList)) {
            return new HashSet<>();
        }
        // The returned rows are the same map objects as in allDataList, changed in place. A row
        // matched by several bks keeps the extension values of the last bk that matched.
        Set<Map<String, Object>> abnormalDataSet = new HashSet<>();

        //遍历异常BK数据
        for (DataUniformityDTO dataUniformityDTO : abnormalBkList) {
            boolean compareSucess = false;
            if ("ignore".equals(dataUniformityDTO.getDealType())) {
                //标记值为ignore表示忽略该条不一致数据
                continue;
            }
            //1.解析bk，用于对比字段等值
            String bk = dataUniformityDTO.getBk();
            JSONObject bkMap = new JSONObject();
            // A bk not wrapped in braces is skipped, since it gives no keys to match rows on.
            if (bk.startsWith("{") && bk.endsWith("}")) {
                try {
                    bkMap = JsonUtils.jsonToObject(bk, JSONObject.class);
                } catch (Exception e) {
                    continue;
                }
            } else {
                continue;
            }
            // Example: bk {"orderNo":"A1","line":1} gives bkKeys orderNo and line, and bkKeyStr
            // "orderNo;line" in the key set's iteration order.
            Set<String> bkKeys = bkMap.keySet();
            String bkKeyStr = String.join(";", bkKeys);
            //2.再遍历所有数据，比较是否为不一致数据
            for (Map<String, Object> dataMap : allDataList) {
                boolean isAbnormalData = true;
                Set<String> dataKeys = dataMap.keySet();
                //不一致数据条件，1. 异常BK所有的key值在该条数据的key值里面，2. 异常BK的每个key里，该条数据的值与异常BK的值都相等。
                if (dataKeys.containsAll(bkKeys)) {
                    for (String bkKey : bkKeys) {
                        if (!dataMap.get(bkKey).equals(bkMap.get(bkKey))) {
                            isAbnormalData = false;
                            break;
                        }
                    }
                } else {
                    //该数据缺少BK的字段
                    isAbnormalData = false;
                }

                //满足是不一致数据, 把扩展信息放进数据里（作业id，不一致字段等）
                if (isAbnormalData) {
                    compareSucess = true;
                    dataMap.put("workitemId", dataUniformityDTO.getCardId());
                    dataMap.put("bk", dataUniformityDTO.getBk());
                    dataMap.put("bkKeys", bkKeyStr);
                    dataMap.put("lastModifyTime", dataUniformityDTO.getLastModifyTime());
                    dataMap.put("optType", dataUniformityDTO.getOptType());
                    dataMap.put("dealType", dataUniformityDTO.getDealType());
                    dataMap.put("entityName", dataUniformityDTO.getEntityName());
                    if (dataUniformityDTO.getDifferentData() != null) {
                        JSONObject differentData = dataUniformityDTO.getDifferentData();
                        // differentData becomes a plain Map only so its keys can be listed; keys
                        // the row lacks are skipped.
                        Map<String, Object> differentMap = JsonUtils.jsonToObject(JsonUtils.objectToString(differentData), Map.class);
                        for (String key : differentMap.keySet()) {
                            if (dataKeys.contains(key)) {
                                ObjectMapper objectMapper = new ObjectMapper();
                                // The new value is converted to the class of the current row
                                // value, so "new_" and "old_" share a type; a null row value for
                                // that key leaves the new value as a plain object.
                                Object oldValue = dataMap.get(key);
                                dataMap.put("new_" + key, objectMapper.convertValue(differentData.get(key), (Class<?>) (oldValue == null ? Object.class : oldValue.getClass())));
                                // old_ reads the row's own value, which the put of new_ just above
                                // left unchanged. Example: row qty 3L (Long) and differentData qty
                                // 5 give new_qty 5L and old_qty 3L.
                                dataMap.put("old_" + key, dataMap.get(key));
                            }
                        }
                    }
                    abnormalDataSet.add(dataMap);
                }
            }
        }

        return abnormalDataSet;
    }

    /**
     * Marks the bk records of one backlog as completed for the submitted rows, then gives up their
     * comparison tasks, with tmActivityId sent as tempId. Failures never reach the caller: every
     * exception is caught and logged, and the method returns normally.
     */
    public void recordBkCompleted(AuthoredUser user, Long backlogId, Map<String, Object> requestData, String tmActivityId) {
        try {
            // A null argument is only logged; no lookup is made.
            if (backlogId == null || requestData == null || user == null) {
                log.info("backlogId or requestData or user is null");
                return;
            }
            //1.根据cardId查找数据一致性的记录
            List<Long> cardIdList = new ArrayList<>();
            cardIdList.add(backlogId);
            // Records are looked up by tenant, with a one-element list holding backlogId as the
            // card id.
            List<Map> bkDataList = mongodbService.getBkByCardId(user.getTenantId(), cardIdList);
            if (CollectionUtils.isEmpty(bkDataList)) {
                return;
            }
            //2.收集提交的数据，按bk对比找出已完成的数据
            List<Map> submitDataList = new ArrayList<>();
            // Every List value in requestData counts as a list of submitted rows, whatever its
            // key; other values are ignored. Example: {"orders":[{..},{..}],"remark":"x"} yields
            // two rows.
            for (Map.Entry<String, Object> dataListMap : requestData.entrySet()) {
                Object value = dataListMap.getValue();
                if (value instanceof List) {
                    submitDataList.addAll((List<Map>) dataListMap.getValue());
                }
            }
            List<Map<String, Object>> completedBkList = new ArrayList<>();
            //定义放弃BK的集合
            List<Map> giveupList = new ArrayList<>();
            //对比前先获取作业信息，便于后面构造giveup数据
            log.info("recordBkCompleted.getBpmWorkItemById:{} start",backlogId);
            // The work item is fetched once, before matching, because each giveup entry needs its
            // activityStepId. If a match occurs and that id is absent, the exception ends in the
            // catch block below.
            Map workitemMap = atmcService.getBpmWorkItemById(backlogId);
            log.info("recordBkCompleted.getBpmWorkItemById:{} end",backlogId);
            log.info("recordBkCompleted.compare bk data start");
            for (Map submitData : submitDataList) {
                Set<String> submitFieldSet = submitData.keySet();
                // Each submitted row is compared with every bk record, so a record matched by two
                // rows is added twice to both lists.
                for (Map bkDataMap : bkDataList) {
                    boolean isSame = true;
                    DataUniformityDTO dataUniformityDTO = JsonUtils.jsonToObject(JsonUtils.objectToString(bkDataMap), DataUniformityDTO.class);
                    String bk = dataUniformityDTO.getBk();
                    JSONObject bkMap = null;
                    // Here bkMap stays null for a bk without braces, and that record is skipped.
                    if (bk.startsWith("{") && bk.endsWith("}")) {
                        try {
                            bkMap = JsonUtils.jsonToObject(bk, JSONObject.class);
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    if (bkMap == null) {
                        continue;
                    }
                    Set<String> bkKeys = bkMap.keySet();

                    //相同数据条件，1. BK所有的key值在该条数据的key值里面，2. BK的每个key里，该条数据的值与BK的值都相等。
                    if (submitFieldSet.containsAll(bkKeys)) {
                        for (String bkKey : bkKeys) {
                            if (!submitData.get(bkKey).equals(bkMap.get(bkKey))) {
                                isSame = false;
                                break;
                            }
                        }
                    } else {
                        //提交的数据缺少BK的字段
                        isSame = false;
                    }

                    //3.找到了已完成同步的bk(更新状态)
                    if (isSame) {
                        Map<String,Object> completedBkMap = new HashMap<>();
                        completedBkMap.put("bk", dataUniformityDTO.getBk());
                        completedBkMap.put("workitemId", backlogId);
                        completedBkList.add(completedBkMap);
                        //4.同时放弃对应的SD计算任务
                        Map<String, Object> sdMap = new HashMap<>();
                        sdMap.put("tenantId", user.getTenantId());
                        sdMap.put("tempId", tmActivityId);
                        sdMap.put("type", "activity");
                        sdMap.put("entityName", bkDataMap.get("entityName"));
                        sdMap.put("bk", bkDataMap.get("bk"));
                        sdMap.put("instanceId", workitemMap.get("activityStepId").toString());
                        giveupList.add(sdMap);
                    }
                }

            }

            log.info("recordBkCompleted.compare bk data end");
            log.info("recordBkCompleted.updateCompleted bk data start");
            // updateCompleted is called even when no bk matched, in which case it gets an empty
            // list.
            mongodbService.updateCompleted(user.getTenantId(), completedBkList);
            log.info("recordBkCompleted.updateCompleted bk data end");

            //放弃对应的数据对比任务
            if (CollectionUtils.isEmpty(giveupList)) return;

            // The existence check uses only the first giveup entry's entityName and passes
            // activityStepId without the toString used in the entries. When no task exists,
            // nothing is given up.
            boolean exist = false;
            Map<String, Object> existParamMap = new HashMap<>();
            existParamMap.put("tenantId", user.getTenantId());
            existParamMap.put("tempId", tmActivityId);
            existParamMap.put("type", "activity");
            existParamMap.put("instanceId", workitemMap.get("activityStepId"));
            existParamMap.put("entityName", giveupList.get(0).get("entityName"));
            //不存在对比任务时直接返回
            exist = smartDataService.existsComparison(existParamMap);
            log.info("DataUnfiormityProcessor-exist:{}", exist);
            if (!exist) {
                return;
            }
            Map<String, Object> batchGiveMap = new HashMap<>();
            // All entries go in one batch call under the key taskOperationInputs.
            batchGiveMap.put("taskOperationInputs", giveupList);
            log.info("DataUnfiormityProcessor-batchGiveMap:{}", batchGiveMap);
            smartDataService.batchGiveupComparisonData(batchGiveMap);
        } catch (Exception e) {
            // The log gives the class and line of the frame that threw, plus the message; nothing
            // is rethrown.
            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace.length > 0) {
                StackTraceElement firstStackTraceElement = stackTrace[0];
                String errorMessage = "发生异常在: " + firstStackTraceElement.getClassName() + " 的第 " + firstStackTraceElement.getLineNumber() + " 行：" + e.getMessage();
                log.error("提交时记录数据对应的bk为已完成状态并删除sd相对应的异步任务报错"+errorMessage);
            } else {
                // 如果堆栈跟踪为空，则打印异常的基本信息
                log.error("提交时记录数据对应的bk为已完成状态并删除sd相对应的异步任务报错"+e.getMessage());
            }
        }

    }
}
