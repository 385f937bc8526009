/*
 * Stores each user's collected questions, kept as one board document per tenant, user and asaCode
 * in a tenant MongoDB store. Adding a question resolves its app code from scenes, looks up or
 * creates its group, checks for duplicates and the per-group limit, then writes the whole
 * reordered question list back with updateDataCollectConfig. Reads and removals find the board
 * with the same tenant, user and asaCode filter. Boards with no asaCode match both null and empty
 * values. Every write replaces the full dataCollectQuestions array rather than patching single
 * entries.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.kg.report.hz.model.dataCollect.QueryConfigDTO;
import com.drarenor.athena.kg.report.hz.model.dataCollectGroup.DataCollectGroupConfig;
import com.drarenor.athena.kg.report.hz.model.sence.ReportSceneDTO;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.dto.report.dataCollect.DataCollectConfig;
import com.drarenor.athena.knowledgegraph.dto.report.dataCollect.DataCollectQuestions;
import com.drarenor.athena.knowledgegraph.dto.report.dataCollect.QueryCollectDTO;
import com.drarenor.athena.knowledgegraph.service.IDataCollectService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.JsonUtil;

import io.seata.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * A Spring service whose public methods return plain strings or maps for the caller to relay.
 * Validation failures come back as FAIL_MSG, while duplicate and limit violations are thrown as
 * DWException.
 */
@Lang
@Service
@MyExceptionHandler
public class DataCollectService implements IDataCollectService {

    private static final Logger log = LoggerFactory.getLogger(DataCollectService.class);

    /**
     * Every read and write of board documents in this class goes through this tenant-qualified
     * template.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;

    @Autowired
    SceneService sceneService;

    @Autowired
    KgInnerService kgInnerService;

    @Autowired
    DataCollectGroupService dataCollectGroupService;

    /**
     * Returned for rejected input or when no board is found. Success and failure are signalled by
     * these strings, not by exceptions.
     */
    public static final String FAIL_MSG = "fail";

    public static final String SUCCESS_MSG = "success";
    /**
     * Per-group cap checked in processDataCollectQuestions. It counts stored questions sharing the
     * request's groupId, not the whole board.
     */
    private static final int MAX_SAVED_QUESTIONS = 8;

    /**
     * Only the first question of the request is handled, and any further entries are ignored. It
     * takes one of three paths: saving a brand-new board when none exists, putting a dataset
     * question first or updating it in place, or moving a non-dataset question to the front. Each
     * path writes the full list.
     */
    @Override
    public String postAddDataCollectConfig(DataCollectConfig config) throws Exception {

        // Tenant, user and a non-null first question are required; otherwise the call fails
        // without touching storage.
        if (StringUtils.isEmpty(config.getTenantId()) ||
                StringUtils.isEmpty(config.getUserId()) ||
                CollectionUtils.isEmpty(config.getDataCollectQuestions()) || Objects.isNull(config.getDataCollectQuestions().get(0))) {
            return FAIL_MSG;
        }
        String tenantVersion = kgInnerService.currentTenantVersion();
        DataCollectQuestions collectQuestion = config.getDataCollectQuestions().get(0);
        // Copied into a fresh list so that appending dataset ids does not change the request's own
        // metricIdList.
        List<String> metricIdList = CollectionUtils.isEmpty(collectQuestion.getMetricIdList()) ? new ArrayList<>() : new ArrayList<>(collectQuestion.getMetricIdList());
        metricIdList.addAll(CollectionUtils.isEmpty(collectQuestion.getDatasetIdList()) ? new ArrayList<>() : collectQuestion.getDatasetIdList());
        // Metric and dataset ids are looked up together. Only when both are absent is the scene
        // code used instead. For example, metrics [m1] and datasets [d1] query [m1, d1], while
        // empty lists query [sceneCode].
        List<ReportSceneDTO> sceneMapsData = sceneService.querySceneMapsData(CollectionUtils.isEmpty(metricIdList) ?
                Collections.singletonList(collectQuestion.getSceneCode()) : metricIdList, tenantVersion);
        if (CollectionUtils.isEmpty(sceneMapsData)) {
            return FAIL_MSG;
        }
        // The app code is taken from the first scene returned and overrides any value sent by the
        // caller.
        collectQuestion.setAppCode(sceneMapsData.get(0).getAppCode());
        List<DataCollectConfig> dataCollectConfigs;
        if (StringUtils.isNotEmpty(config.getAsaCode())) {
            dataCollectConfigs = getQueryDataCollectConfig(config.getAsaCode());
        } else {
            dataCollectConfigs = getQueryDataCollectConfig();
        }

        // The group is resolved before the empty-board branch and before duplicate and limit
        // checks. The first saved question, the duplicate comparison and the per-group count all
        // need the final groupId.
        if (StringUtils.isEmpty(collectQuestion.getGroupId()) && StringUtils.isNotEmpty(collectQuestion.getGroupValue())) {
            assignGroupIdToCollectQuestion(config, collectQuestion);
        }
        if (CollectionUtils.isEmpty(dataCollectConfigs)) {
            // With no existing board, new board and question ids are generated and the board is
            // saved holding just this one question.
            config.setBoardId("board_" + UUID.randomUUID().toString().replace("-", ""));
            collectQuestion.setQuestionId("question_" + UUID.randomUUID().toString().replace("-", ""));
            config.setDataCollectQuestions(Collections.singletonList(collectQuestion));
            mongoTemplateUser.save(config);
            return SUCCESS_MSG;
        }
        // 取出数据库中已有的需要判断的数据，然后进行处理
        List<DataCollectQuestions> dataCollectQuestions = dataCollectConfigs.get(0).getDataCollectQuestions();
        // 校验重复收藏及收藏数量上限
        processDataCollectQuestions(config, dataCollectQuestions);
        // The stored list goes through getTranslateContent and a JSON round trip to get typed
        // objects. Later branches edit dBDataList, except the last one, which edits the raw stored
        // list.
        Object dBDataObject = sceneService.getTranslateContent(dataCollectQuestions);
        List<DataCollectQuestions> dBDataList = JSONObject.parseObject(JsonUtil.toJsonString(dBDataObject), new TypeReference<List<DataCollectQuestions>>() {
        }, new Feature[0]);
        //将传入的数据和数据库的数据做处理
        Object requestObject = sceneService.getTranslateContent(collectQuestion);
        // The request question goes through the same conversion, so comparisons with dBDataList
        // use objects of the same shape.
        DataCollectQuestions requestQuestion = JsonUtil.toObject(JsonUtil.toJsonString(requestObject), DataCollectQuestions.class);
        // 如果请求的数据是数据集，则要显示排在第一个，将其他收藏数据后移
        if (requestQuestion != null && CollectionUtils.isNotEmpty(requestQuestion.getDatasetIdList())) {
            // An empty questionId marks an add, and a non-empty one marks an edit of an existing
            // dataset question.
            String questionId = requestQuestion.getQuestionId();
            if (StringUtils.isEmpty(questionId)) {
                // 如果是新增操作，则新增一个questionId
                requestQuestion.setQuestionId("question_" + UUID.randomUUID().toString().replace("-", ""));
                // 将新增的数据放在第一个位置
                dBDataList.add(0, requestQuestion);
                // The new dataset question is put at index 0 and the whole list is written back.
                updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(), config, dBDataList);
            } else {
                // 如果是修改操作，则更新groupId，groupValue，groupType，solutionStep
                for (DataCollectQuestions dBDataQuestion : dBDataList) {
                    // 如果是修改操作，说明数据库中已存在data 则更新groupId，groupValue，groupType，solutionStep
                    if (Objects.equals(dBDataQuestion.getQuestionId(), questionId)) {
                        // Group fields are overwritten only when the request gives a non-empty
                        // value; otherwise the stored value is kept.
                        dBDataQuestion.setGroupId(StringUtils.isEmpty(requestQuestion.getGroupId()) ? dBDataQuestion.getGroupId() : requestQuestion.getGroupId());
                        dBDataQuestion.setGroupValue(StringUtils.isEmpty(requestQuestion.getGroupValue()) ? dBDataQuestion.getGroupValue() : requestQuestion.getGroupValue());
                        dBDataQuestion.setGroupType(StringUtils.isEmpty(requestQuestion.getGroupType()) ? dBDataQuestion.getGroupType() : requestQuestion.getGroupType());
                        // The loop stops at the matching entry only when a solution step is
                        // supplied; otherwise it goes on scanning later entries.
                        if (Objects.nonNull(requestQuestion.getSolutionStep())) {
                            dBDataQuestion.setSolutionStep(requestQuestion.getSolutionStep());
                            break;
                        }
                    }
                }
                updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(), config, dBDataList);
            }
        }else{
            // 查找是否存在已有数据，如果有则修改，否则新增
            if (dBDataList.contains(requestQuestion)) {
                // The stored entry is matched on scene code, metric ids, question text and app
                // code, then removed. Re-adding it at index 0 below moves the question to the top
                // of the board.
                dBDataList.removeIf(data -> Objects.equals(data.getSceneCode(),requestQuestion.getSceneCode()) &&
                        Objects.equals(data.getMetricIdList(),requestQuestion.getMetricIdList()) &&
                        Objects.equals(data.getQuestion(),requestQuestion.getQuestion()) &&
                        Objects.equals(data.getAppCode(),requestQuestion.getAppCode())
                );
                // A questionId is generated only when the moved entry has none, so existing ids
                // survive the move.
                if (requestQuestion != null && StringUtils.isEmpty(requestQuestion.getQuestionId())) {
                    requestQuestion.setQuestionId("question_" + UUID.randomUUID().toString().replace("-", ""));
                }
                dBDataList.add(0, requestQuestion);
                updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(), config, dBDataList);
            } else {
                // This path works on the untranslated stored list and the raw request. If the
                // question is already present, nothing is written, yet success is still returned.
                if (!dataCollectQuestions.contains(collectQuestion)) {
                    if (StringUtils.isEmpty(collectQuestion.getQuestionId())) {
                        collectQuestion.setQuestionId("question_" + UUID.randomUUID().toString().replace("-", ""));
                    }
                    dataCollectQuestions.add(0, collectQuestion);
                    updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(), config, dataCollectQuestions);
                }
            }
        }
        return SUCCESS_MSG;
    }

    /**
     * Builds the group record used to query the user's groups, with groupValue left empty.
     * assignGroupIdToCollectQuestion reuses the same object to insert a new group after setting
     * its id, value and order.
     */
    private DataCollectGroupConfig getDataCollectGroupConfig(DataCollectConfig config, DataCollectQuestions collectQuestion) {
        DataCollectGroupConfig groupConfig = new DataCollectGroupConfig();
        groupConfig.setTenantId(config.getTenantId());
        groupConfig.setUserId(config.getUserId());
        groupConfig.setUserName(config.getUserName());
        groupConfig.setGroupValue("");
        groupConfig.setType(collectQuestion.getGroupType());
        groupConfig.setAsaCode(config.getAsaCode());
        return groupConfig;
    }

    @Override
    public List<DataCollectConfig> getQueryDataCollectConfig() throws Exception {
        String userId = AthenaUtils.getUserId();
        String tenantId = AthenaUtils.getTenantId();
        Query query = Query.query(Criteria.where("tenantId").is(tenantId).and("userId").is(userId).orOperator(Criteria.where("asaCode").is(null), Criteria.where("asaCode").is("")));
        return mongoTemplateUser.find(query, DataCollectConfig.class);
    }

    @Override
    public List<DataCollectConfig> getQueryDataCollectConfig(String asaCode) throws Exception {
        String userId = AthenaUtils.getUserId();
        String tenantId = AthenaUtils.getTenantId();
        Query query = Query.query(Criteria.where("tenantId").is(tenantId).and("userId").is(userId).and("asaCode").is(asaCode));
        return mongoTemplateUser.find(query, DataCollectConfig.class);
    }

    @Override
    public Object postQueryDataCollectConfig(QueryConfigDTO queryConfig) throws Exception {
        List<DataCollectConfig> dataCollectConfigs = null;
        String asaCode = queryConfig.getAsaCode();
        if (StringUtils.isNotEmpty(asaCode)) {
            dataCollectConfigs = getQueryDataCollectConfig(asaCode);
        } else {
            dataCollectConfigs = getQueryDataCollectConfig();
        }
        // Without a groupId, or when no board exists, configs are returned unfiltered and without
        // translation.
        if (StringUtils.isEmpty(queryConfig.getGroupId()) || null == dataCollectConfigs || dataCollectConfigs.isEmpty()) {
            return dataCollectConfigs;
        }
        List<DataCollectQuestions> collectConfigs = dataCollectConfigs.get(0).getDataCollectQuestions();
        if (null != collectConfigs) {
            //处理groupId，返回对应groupId下的内容
            List<DataCollectQuestions> filteredList = collectConfigs.stream()
                    .filter(collectConfig -> Objects.equals(queryConfig.getGroupId(), collectConfig.getGroupId()))
                    .collect(Collectors.toList());
            // Only the first board's question list is narrowed to entries whose groupId equals the
            // requested one. The narrowed board is then translated and returned.
            dataCollectConfigs.get(0).setDataCollectQuestions(filteredList);
        }
        return sceneService.getTranslateContent(dataCollectConfigs);
    }

    @Override
    public String postRemoveDataCollectConfig(DataCollectConfig config) throws Exception {
        List<DataCollectQuestions> dataCollectQuestion = config.getDataCollectQuestions();
        if (CollectionUtils.isEmpty(dataCollectQuestion)) {
            return SUCCESS_MSG;
        }


        // Only the first question's id is used for the lookup by id.
        String questionId = dataCollectQuestion.get(0).getQuestionId();
        // 有questionId时按questionId定位并删除，否则按当前用户的收藏配置删除
        if (!StringUtils.isEmpty(questionId)) {
            // Matches the board whose embedded question array holds this questionId, regardless of
            // asaCode.
            Query findOneQuery = Query.query(Criteria.where("tenantId").is(AthenaUtils.getTenantId())
                    .and("userId").is(AthenaUtils.getUserId())
                    .and("dataCollectQuestions.questionId").is(questionId));
            DataCollectConfig configs = mongoTemplateUser.findOne(findOneQuery, DataCollectConfig.class);
            if (Objects.nonNull(configs)) {
                List<DataCollectQuestions> questions = configs.getDataCollectQuestions();
                if (!CollectionUtils.isEmpty(questions)) {
                    // Every entry with this questionId is dropped, and the shortened list is
                    // written back to the board that was found.
                    questions.removeIf(dataCollectQues -> Objects.equals(questionId, dataCollectQues.getQuestionId()));
                    updateDataCollectConfig(configs.getBoardId(), config, questions);
                    return SUCCESS_MSG;
                }
            }
        }
        // Fallback for questions without an id, or when no board holds that id.
        List<DataCollectConfig> dataCollectConfigs;
        if (StringUtils.isEmpty(config.getAsaCode())) {
            dataCollectConfigs = getQueryDataCollectConfig();
        } else {
            dataCollectConfigs = getQueryDataCollectConfig(config.getAsaCode());
        }
        if (CollectionUtils.isEmpty(dataCollectConfigs)) {
            return FAIL_MSG;
        }
        List<DataCollectQuestions> dataCollectQuestions = dataCollectConfigs.get(0).getDataCollectQuestions();
        if (CollectionUtils.isNotEmpty(dataCollectQuestions)) {
            // removeAll relies on DataCollectQuestions equality, so every request question equal
            // to a stored one is removed.
            dataCollectQuestions.removeAll(config.getDataCollectQuestions());
        }
        updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(), config, dataCollectQuestions);
        return SUCCESS_MSG;
    }

    /**
     * Must run before the list is translated and before the new question is inserted. It may
     * throw, which aborts the add, and it may replace a stored entry in place within
     * dataCollectQuestions.
     */
    private void processDataCollectQuestions(DataCollectConfig config, List<DataCollectQuestions> dataCollectQuestions) throws Exception {
        String currentLocale = AthenaUtils.getCurrentLocale();
        DataCollectQuestions collectQuestion = config.getDataCollectQuestions().get(0);
        // 非数据集的重复收藏：同一分组则提示已收藏，不同分组则用最新的覆盖老的数据
        if (CollectionUtils.isEmpty(collectQuestion.getDatasetIdList())&&
                CollectionUtils.isNotEmpty(dataCollectQuestions) && dataCollectQuestions.contains(collectQuestion)) {
            // indexOf uses the same equality as contains, so index points at the stored entry
            // equal to the request.
            int index = dataCollectQuestions.indexOf(collectQuestion);
            // A duplicate is rejected when the request has no groupId or names the same group as
            // the stored copy. The error message depends on whether the locale is zh_TW.
            if (!StringUtils.isNotEmpty(collectQuestion.getGroupId())|| Objects.equals(collectQuestion.getGroupId(), dataCollectQuestions.get(index).getGroupId())){
                if (Objects.equals("zh_TW",currentLocale)) throw new DWException("P.KG.500.99990","\u5df2\u6536\u85cf\uff0c\u8acb\u52ff\u91cd\u8907\u6dfb\u52a0");
                throw new DWException("P.KG.500.99990","\u5df2\u6536\u85cf\uff0c\u8bf7\u52ff\u91cd\u590d\u6dfb\u52a0");
            }
            // For a duplicate moving to a different group, the stored solution step is kept if the
            // request brings none. The request then replaces the stored entry at the same index.
            collectQuestion.setSolutionStep(ObjectUtils.isEmpty(collectQuestion.getSolutionStep())?dataCollectQuestions.get(index).getSolutionStep():collectQuestion.getSolutionStep());
            dataCollectQuestions.set(index, collectQuestion);
        }
        // 验证是否超过最大收藏数量限制
        Map<String, Integer> groupCountMap = new HashMap<>();
        // Counts stored questions per non-blank groupId. For example, groups [g1, g1, g2] give
        // g1=2 and g2=1.
        for (DataCollectQuestions dataCollectQuestion : dataCollectQuestions) {
            if (StringUtils.isNotBlank(dataCollectQuestion.getGroupId())) {
                groupCountMap.put(dataCollectQuestion.getGroupId(), groupCountMap.getOrDefault(dataCollectQuestion.getGroupId(), 0) + 1);
            }
        }
        // A request with no groupId, or one in a group not stored yet, counts as 0.
        int currentGroupCount = groupCountMap.getOrDefault(collectQuestion.getGroupId(), 0);
        // The limit applies only when the target group already holds MAX_SAVED_QUESTIONS or more
        // and the request has a non-blank groupValue. The question must also be new to the list or
        // be a dataset question. A re-saved non-dataset question already in the list does not
        // trigger it.
        if (CollectionUtils.isNotEmpty(dataCollectQuestions)
                && currentGroupCount >= MAX_SAVED_QUESTIONS
                &&
                (!dataCollectQuestions.contains(collectQuestion) || CollectionUtils.isNotEmpty(collectQuestion.getDatasetIdList()))
                && StringUtils.isNotBlank(collectQuestion.getGroupValue())) {
            if (Objects.equals("zh_TW",currentLocale)) throw new DWException("P.KG.500.99999","\u7576\u524d\u770b\u677f\u6700\u591a\u6536\u85cf8\u500b\u554f\u984c");
            throw new DWException("P.KG.500.99999","\u5f53\u524d\u770b\u677f\u6700\u591a\u6536\u85cf8\u4e2a\u95ee\u9898");
        }

    }

    /**
     * Finds board documents by tenant, board and user taken from the config argument, not the
     * request context. It replaces their whole question array.
     */
    public void updateDataCollectConfig(String boardId, DataCollectConfig config, List<DataCollectQuestions> dataCollectQuestions) throws Exception {
        Query query = Query.query(Criteria.where("tenantId").is(config.getTenantId()).and("boardId").is(boardId)
                .and("userId").is(config.getUserId()));
        Update update = new Update();
        update.set("dataCollectQuestions", dataCollectQuestions);
        // agileDataMessageType is written only when the config has one, so an empty value never
        // clears the stored field.
        if (StringUtils.isNotEmpty(config.getAgileDataMessageType())) {
            update.set("agileDataMessageType", config.getAgileDataMessageType());
        }
        // updateMulti updates every document that matches tenant, board and user, not only the
        // first.
        mongoTemplateUser.updateMulti(query, update, DataCollectConfig.class);
    }

    /**
     * Removes every question whose groupId is in groupIds from the first matching board, for
     * example after groups are deleted.
     */
    public void postRemoveDataCollectConfig(String asaCode, List<String> groupIds) throws Exception {
        String userId = AthenaUtils.getUserId();
        String tenantId = AthenaUtils.getTenantId();
        Query query = Query.query(Criteria.where("tenantId").is(tenantId).and("userId").is(userId));
        if (StringUtils.isNotEmpty(asaCode)) {
            query.addCriteria(Criteria.where("asaCode").is(asaCode));
        } else {
            // Same null-or-empty asaCode match used by the no-argument lookup.
            Criteria criteria = new Criteria().orOperator(Criteria.where("asaCode").is(""), Criteria.where("asaCode").is(null));
            query.addCriteria(criteria);
        }
        List<DataCollectConfig> dataCollectConfigs = mongoTemplateUser.find(query, DataCollectConfig.class);
        if (CollectionUtils.isEmpty(dataCollectConfigs)) {
            return;
        }
        List<DataCollectQuestions> dataCollectQuestions = dataCollectConfigs.get(0).getDataCollectQuestions();
        if (CollectionUtils.isEmpty(dataCollectQuestions)) {
            return;
        }
        dataCollectQuestions.removeIf(dataCollectQuestion -> groupIds.contains(dataCollectQuestion.getGroupId()));
        // The stored board itself is passed as the config, so the update matches on its own tenant
        // and user.
        updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(), dataCollectConfigs.get(0), dataCollectQuestions);

    }

    /**
     * Finds the user's group whose value equals the question's groupValue and copies its groupId.
     * If none exists, it creates a new group with a generated id and the next order number.
     */
    public void assignGroupIdToCollectQuestion(DataCollectConfig config, DataCollectQuestions collectQuestion) throws Exception {
        DataCollectGroupConfig groupConfig = getDataCollectGroupConfig(config, collectQuestion);
        Object dataCollectGroupList = dataCollectGroupService.postQueryDataCollectGroupConfig(groupConfig);
        // The group service result is treated as a map. Its groupData entry is turned into text
        // and parsed as a JSON array of groups.
        Map<String, Object> dataCollectGroupMap = (Map) dataCollectGroupList;
        Object groupData = null;
        if (!ObjectUtils.isEmpty(dataCollectGroupMap)) {
            groupData = dataCollectGroupMap.get("groupData");
        }
        List<DataCollectGroupConfig> dataCollectGroupConfigs = Collections.emptyList();
        if (!ObjectUtils.isEmpty(groupData)) {
            dataCollectGroupConfigs = JSON.parseArray(groupData.toString(), DataCollectGroupConfig.class);
        }
        List<DataCollectGroupConfig> filteredList = dataCollectGroupConfigs.stream()
                .filter(dataCollectGroupConfig -> Objects.equals(collectQuestion.getGroupValue(),dataCollectGroupConfig.getGroupValue()))
                .collect(Collectors.toList());
        // When several groups share the value, the first one in the returned order wins.
        if (CollectionUtils.isNotEmpty(filteredList)){
            collectQuestion.setGroupId(filteredList.get(0).getGroupId());
        }
        else {
            collectQuestion.setGroupId("group_" + UUID.randomUUID().toString().replace("-", ""));
            // The new group's order comes after the last listed group, or is 1 when there are
            // none. For example, if the last group has orderId 3, the new one gets 4.
            groupConfig.setOrderId(CollectionUtils.isEmpty(dataCollectGroupConfigs)?1:(dataCollectGroupConfigs.get(dataCollectGroupConfigs.size()-1).getOrderId()+1));
            groupConfig.setGroupId(collectQuestion.getGroupId());
            groupConfig.setGroupValue(collectQuestion.getGroupValue());
            dataCollectGroupService.postAddDataCollectGroupConfig(Collections.singletonList(groupConfig));
        }
    }

    @Override
    public Object postQueryCollectStep(String questionId) {
        if (StringUtils.isEmpty(questionId)) {
            return null;
        }
        Query query = Query.query(Criteria.where("tenantId").is(AthenaUtils.getTenantId())
                .and("userId").is(AthenaUtils.getUserId())
                .and("dataCollectQuestions.questionId").is(questionId));
        DataCollectConfig dataCollectConfigs = mongoTemplateUser.findOne(query, DataCollectConfig.class);
        if (Objects.isNull(dataCollectConfigs)) {
            return null;
        }
        // The first entry with the questionId is taken from the board that the query matched on
        // that id.
        DataCollectQuestions data = dataCollectConfigs
                .getDataCollectQuestions()
                .stream()
                .filter(dataCollectQuestion -> Objects.equals(questionId, dataCollectQuestion.getQuestionId()))
                .findFirst()
                .get();
        if (ObjectUtils.isEmpty(data)) {
            return null;
        }
        // Builds a plain map, not the entity, so the board's boardId can be returned alongside the
        // question fields.
        Map<String,Object> result=new HashMap<>();
        result.put("solutionStep",data.getSolutionStep());
        result.put("groupId",data.getGroupId());
        result.put("groupValue",data.getGroupValue());
        result.put("groupType",data.getGroupType());
        result.put("questionId",data.getQuestionId());
        result.put("question",data.getQuestion());
        result.put("sceneCode",data.getSceneCode());
        result.put("appCode",data.getAppCode());
        result.put("metricIdList",data.getMetricIdList());
        result.put("showType",data.getShowType());
        result.put("snapshotId",data.getSnapshotId());
        result.put("datasetIdList",data.getDatasetIdList());
        result.put("boardId",dataCollectConfigs.getBoardId());
        return result;
    }

    @Override
    public Object postUpdateCollectByConfig(QueryCollectDTO config) throws Exception {
        if (ObjectUtils.isEmpty(config.getSolutionStep())){
            return SUCCESS_MSG;
        }
        // This config only carries tenant, user and board for the update filter. With no
        // agileDataMessageType set, only the question array is written.
        DataCollectConfig dataCollectConfig=new DataCollectConfig();
        dataCollectConfig.setTenantId(AthenaUtils.getTenantId());
        dataCollectConfig.setUserId(AthenaUtils.getUserId());
        dataCollectConfig.setBoardId(config.getBoardId());
        Query query = Query.query(Criteria.where("tenantId").is(dataCollectConfig.getTenantId())
                .and("userId").is(dataCollectConfig.getUserId())
                .and("boardId").is(config.getBoardId()));
        DataCollectConfig dataCollectConfigs = mongoTemplateUser.findOne(query, DataCollectConfig.class);
        if (Objects.isNull(dataCollectConfigs)) {
            return FAIL_MSG;
        }
        dataCollectConfigs.getDataCollectQuestions().forEach(dataCollectQuestion -> {
            // Entries match on scene code, metric ids, dataset ids and groupId. Every matching
            // entry is updated, not just the first.
            if (Objects.equals(dataCollectQuestion.getSceneCode(), config.getSceneCode())
                    && Objects.equals(dataCollectQuestion.getMetricIdList(), config.getMetricIdList())
                    && Objects.equals(dataCollectQuestion.getDatasetIdList(), config.getDatasetList())
                    && Objects.equals(dataCollectQuestion.getGroupId(), config.getGroupId())) {
                // Matched entries without an id get a generated questionId so they can later be
                // found by postQueryCollectStep.
                if (StringUtils.isEmpty(dataCollectQuestion.getQuestionId())) {
                    dataCollectQuestion.setQuestionId("question_" + UUID.randomUUID().toString().replace("-", ""));
                }
                dataCollectQuestion.setSolutionStep(config.getSolutionStep());
            }
        });
        updateDataCollectConfig(config.getBoardId(),dataCollectConfig,dataCollectConfigs.getDataCollectQuestions());
        return SUCCESS_MSG;
    }
}
