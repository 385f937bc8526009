/*
 * Keeps each user's board of collected questions as DataCollectConfig documents in the tenant
 * MongoDB. Each document holds an ordered list of DataCollectQuestions. Adding a question first
 * looks up the scene's appCode through the knowledge-graph forward call, then finds or creates its
 * group, rejects duplicates and full groups, and prepends the question. The list is then written
 * back whole through updateDataCollectConfig. Every lookup is scoped by the tenant and user from
 * AthenaUtils and by asaCode; a missing asaCode selects boards whose asaCode is null or empty, and
 * only the first matching board is ever used.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.agiledataquery.clients.KgService;
import com.drarenor.athena.agiledataquery.dto.ReportSceneDTOs;
import com.drarenor.athena.agiledataquery.model.dataCollect.DataCollectConfig;
import com.drarenor.athena.agiledataquery.model.dataCollect.DataCollectQuestions;
import com.drarenor.athena.agiledataquery.model.dataCollect.QueryCollectDTO;
import com.drarenor.athena.agiledataquery.model.dataCollect.QueryConfigDTO;
import com.drarenor.athena.agiledataquery.model.dataCollectGroup.DataCollectGroupConfig;
import com.drarenor.athena.agiledataquery.service.IDataCollectGroupService;
import com.drarenor.athena.agiledataquery.service.IDataCollectService;
import com.drarenor.athena.agiledataquery.service.ISceneService;
import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;
import com.drarenor.athena.agiledataquery.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class DataCollectServiceImpl implements IDataCollectService {
    private static final Logger log = LoggerFactory.getLogger(DataCollectServiceImpl.class);
    /**
     * Tenant-scoped template used for every read and write of DataCollectConfig in this class.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    MongoTemplate mongoTemplateUser;
    @Autowired
    ISceneService sceneService;
    @Autowired
    KgInnerService kgInnerService;
    @Autowired
    IDataCollectGroupService dataCollectGroupService;
    @Autowired
    KgService kgService;

    /**
     * Returned as the outcome of add and remove; the other methods return the same words as
     * literals.
     */
    public static final String FAIL_MSG = "fail";
    public static final String SUCCESS_MSG = "success";

    /**
     * Per-group cap enforced in processDataCollectQuestions: a group that already holds this many
     * rejects one more, so the ninth is refused.
     */
    private static final int MAX_SAVED_QUESTIONS = 8;

    /**
     * 收藏看板列表新增收藏问题
     */
    @Override
    public String postAddDataCollectConfig(DataCollectConfig config) throws Exception {
        // Boards matching the asaCode scope; only element 0 is ever read or updated.
        List<DataCollectConfig> dataCollectConfigs;
        // Only the first question of the request is processed, so tenant, user and a non-null
        // first question are required; otherwise nothing is stored.
        if(StringUtils.isEmpty(config.getTenantId()) || StringUtils.isEmpty(config.getUserId()) ||
                CollectionUtils.isEmpty(config.getDataCollectQuestions()) || Objects.isNull(config.getDataCollectQuestions().get(0))){
            return FAIL_MSG;
        }
        // Called before any knowledge-graph request; its return value is not used.
        kgInnerService.currentTenantVersion();

        DataCollectQuestions collectQuestion = config.getDataCollectQuestions().get(0);
        // Copied into a new list so that the addAll below never alters the request's own metric
        // list.
        List<String> metricIdList = CollectionUtils.isEmpty(collectQuestion.getMetricIdList()) ? new ArrayList<>() : new ArrayList<>(collectQuestion.getMetricIdList());
        metricIdList.addAll(CollectionUtils.isEmpty(collectQuestion.getDatasetIdList()) ? new ArrayList<>() : collectQuestion.getDatasetIdList());
        // Example: metrics ["m1"] and datasets ["d1"] give ["m1","d1"] and the lookup code "m1";
        // with both lists empty, the question's sceneCode is used instead.
        List<String> sceneCodes = CollectionUtils.isEmpty(metricIdList) ? Collections.singletonList(collectQuestion.getSceneCode()) : metricIdList;

        // 查询场景信息以获取 appCode
        Map<String, Object> params = new HashMap<>();
        // Only the first code is sent, so the appCode of a multi-metric question comes from its
        // first metric.
        params.put("code",sceneCodes.get(0));
        Object queryData = kgService.doForwardToKg("/restful/service/knowledgegraph/scene/querySceneMaps", HttpMethod.POST, params);
        // An empty forward result ends the call with fail before anything is written.
        if(ObjectUtils.isEmpty(queryData)){
            return FAIL_MSG;
        }

        // Round-trips through a JSON string to turn the untyped forward result into the DTO.
        ReportSceneDTOs sceneMapsData = JSON.parseObject(JSON.toJSONString(queryData), ReportSceneDTOs.class);
        collectQuestion.setAppCode(sceneMapsData.getAppCode());

        if (StringUtils.isNotEmpty(config.getAsaCode())) {
            dataCollectConfigs = getQueryDataCollectConfig(config.getAsaCode());
        } else {
            dataCollectConfigs = getQueryDataCollectConfig();
        }
        // 收藏到非默认分组时，给收藏问题分配groupId
        if (StringUtils.isEmpty(collectQuestion.getGroupId()) && StringUtils.isNotEmpty(collectQuestion.getGroupValue())) {
            assignGroupIdToCollectQuestion(config, collectQuestion);
        }

        // First collection for this scope: the board and question get fresh ids made of a prefix
        // plus a 32-character hyphen-free UUID.
        if(CollectionUtils.isEmpty(dataCollectConfigs)){
            // 首次收藏，新建看板
            config.setBoardId("board_"+ UUID.randomUUID().toString().replace("-",""));
            collectQuestion.setQuestionId("question_"+UUID.randomUUID().toString().replace("-",""));
            // The stored board keeps only the first question; any other questions in the request
            // are dropped.
            config.setDataCollectQuestions(Collections.singletonList(collectQuestion));
            // Inserts the whole request config, so its tenant, user and asaCode become the board's
            // scope.
            mongoTemplateUser.save(config);
        }else{
            // 当前已经收藏的问题
            List<DataCollectQuestions> dataCollectQuestions = dataCollectConfigs.get(0).getDataCollectQuestions();

            // 根据当前已收藏的问题去重并判断是否超过8个问题
            processDataCollectQuestions(config, dataCollectQuestions);

            // 将已收藏问题翻译后回传解析
            Object dBDataObject = sceneService.getTranslateContent(dataCollectQuestions);
            // The anonymous subclass keeps the generic element type, so the parse yields
            // DataCollectQuestions and not raw maps.
            TypeReference<List<DataCollectQuestions>> typeReference = new TypeReference<List<DataCollectQuestions>>() {};
            // dBDataList is a new list parsed from the translated content, separate from
            // dataCollectQuestions; each branch below writes back one or the other.
            List<DataCollectQuestions> dBDataList = JSONObject.parseObject(JsonUtil.toJsonString(dBDataObject), typeReference);

            // 将请求的问题翻译后回传解析
            Object requestObject = sceneService.getTranslateContent(collectQuestion);
            // The request question is translated the same way, so the comparisons below run on
            // translated values.
            DataCollectQuestions requestQuestion = JsonUtil.toObject(JsonUtil.toJsonString(requestObject), DataCollectQuestions.class);

            // 创建智能收藏请求更新数据
            if(requestQuestion!=null && CollectionUtils.isNotEmpty(requestQuestion.getDatasetIdList())){
                String questionId = requestQuestion.getQuestionId();
                if(!StringUtils.isEmpty(questionId)){
                    // 遍历已收藏问题，更新指定问题的分组与解决步骤
                    for (DataCollectQuestions dBDataQuestion: dBDataList) {
                        // 根据questionId才能确定问题
                        if(Objects.equals(dBDataQuestion.getQuestionId(), questionId)){
                            // Group fields are overwritten only when the request carries a
                            // non-empty value; otherwise the stored value is kept.
                            dBDataQuestion.setGroupId(StringUtils.isEmpty(requestQuestion.getGroupId()) ? dBDataQuestion.getGroupId(): requestQuestion.getGroupId());
                            dBDataQuestion.setGroupValue(StringUtils.isEmpty(requestQuestion.getGroupValue()) ? dBDataQuestion.getGroupValue(): requestQuestion.getGroupValue());
                            dBDataQuestion.setGroupType(StringUtils.isEmpty(requestQuestion.getGroupType()) ? dBDataQuestion.getGroupType(): requestQuestion.getGroupType());
                            // 解决步骤以请求数据的为准
                            if(Objects.nonNull(requestQuestion.getSolutionStep())){
                                dBDataQuestion.setSolutionStep(requestQuestion.getSolutionStep());
                                // The scan stops at the first matching id only when a solution
                                // step was sent; otherwise it keeps looking for later entries with
                                // the same id.
                                break;
                            }
                        }
                    }
                    // 更新收藏问题
                    updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(),config, dBDataList);
                    // Returns at once so the new-question path below is never reached for an edit.
                    return SUCCESS_MSG;
                }
                // 新添加问题到收藏最前面
                requestQuestion.setQuestionId("question_"+UUID.randomUUID().toString().replace("-",""));
                dBDataList.add(0, requestQuestion);
                updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(),config, dBDataList);
            }else if(dBDataList.contains(requestQuestion)){
                // 移除已存在的相同问题后重新添加到最前面
                dBDataList.removeIf(data -> {
                    // Removes every stored entry that matches on scene, metric list, question text
                    // and appCode, so several duplicates can go at once. The List equality used
                    // here is order-sensitive: ["a","b"] does not equal ["b","a"].
                    return  Objects.equals(data.getSceneCode(), requestQuestion.getSceneCode()) &&
                        Objects.equals(data.getMetricIdList(), requestQuestion.getMetricIdList()) &&
                        Objects.equals(data.getQuestion(), requestQuestion.getQuestion()) &&
                        Objects.equals(data.getAppCode(), requestQuestion.getAppCode());
                });

                // An id the request already carries is kept, so a re-collected question keeps its
                // identity.
                if (requestQuestion != null && StringUtils.isEmpty(requestQuestion.getQuestionId())) {
                    requestQuestion.setQuestionId("question_"+UUID.randomUUID().toString().replace("-",""));
                }

                // 新添加问题到收藏最前面
                dBDataList.add(0, requestQuestion);
                // Writes the translated list, now with the request question moved to the front.
                updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(),config, dBDataList);
            }else if(!dataCollectQuestions.contains(collectQuestion)){ // 重复收藏不再执行
                // Reached when the translated request is not in the translated list; the raw lists
                // are compared next. If it is already there nothing is written, and the method
                // still returns success.
                if(StringUtils.isEmpty(collectQuestion.getQuestionId())){
                    collectQuestion.setQuestionId("question_"+UUID.randomUUID().toString().replace("-",""));
                }
                // 直接往收藏的最前面添加
                dataCollectQuestions.add(0, collectQuestion);
                // Writes the raw stored list, which processDataCollectQuestions may already have
                // changed in place.
                updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(),config, dataCollectQuestions);
            }
        }
        // Also returned when a repeated collection changed nothing.
        return SUCCESS_MSG;
    }

    /**
     * Copies tenant, user, user name and asaCode from the board, and the group type from the
     * question. assignGroupIdToCollectQuestion uses the result as the query filter and, once
     * orderId, groupId and groupValue are filled in, as the new group to add.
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

    /**
     * 获取用户集合的列表
     */
    @Override
    public List<DataCollectConfig> getQueryDataCollectConfig() throws Exception {
        // Scope comes from the current request context through AthenaUtils, not from any argument.
        String userId = AthenaUtils.getUserId();
        String tenantId = AthenaUtils.getTenantId();
        // A board with a null or empty asaCode is the default board, so both values must match.
        Query query = Query.query(Criteria.where("tenantId").is(tenantId)
                .and("userId").is(userId)
                .orOperator(Criteria.where("asaCode").is(null), Criteria.where("asaCode").is("")));
        List<DataCollectConfig> dataCollectConfigs = mongoTemplateUser.find(query, DataCollectConfig.class);

        return dataCollectConfigs;
    }

    @Override
    public List<DataCollectConfig> getQueryDataCollectConfig(String asaCode) throws Exception {
        String userId = AthenaUtils.getUserId();
        String tenantId = AthenaUtils.getTenantId();
        // Exact asaCode match; this overload is used whenever an asaCode is present.
        Query query = Query.query(Criteria.where("tenantId").is(tenantId)
                .and("userId").is(userId).and("asaCode").is(asaCode));
        List<DataCollectConfig> dataCollectConfigs = mongoTemplateUser.find(query, DataCollectConfig.class);

        return dataCollectConfigs;
    }

    @Override
    public Object postQueryDataCollectConfig(QueryConfigDTO queryConfig) throws Exception {
        String asaCode = queryConfig.getAsaCode();
        List<DataCollectConfig> dataCollectConfigs;

        // Empty asaCode falls back to the default-board query.
        if (StringUtils.isNotEmpty(asaCode)) {
            dataCollectConfigs = getQueryDataCollectConfig(asaCode);
        } else {
            dataCollectConfigs = getQueryDataCollectConfig();
        }
        // Without a groupId, or with no board found, the stored boards are returned untranslated;
        // only the filtered path below is translated.
        if(StringUtils.isEmpty(queryConfig.getGroupId()) || null == dataCollectConfigs || dataCollectConfigs.isEmpty()){
            return dataCollectConfigs;
        }
        // Only the first board is filtered by group; any further boards are returned unchanged.
        List<DataCollectQuestions> collectConfigs = dataCollectConfigs.get(0).getDataCollectQuestions();
        if (null != collectConfigs) {
            // 按分组过滤收藏问题
            List<DataCollectQuestions> filteredList = collectConfigs.stream()
                    .filter(collectConfig -> Objects.equals(queryConfig.getGroupId(), collectConfig.getGroupId()))
                    .collect(Collectors.toList());
            // Changes the fetched object in memory only; nothing is written back.
            dataCollectConfigs.get(0).setDataCollectQuestions(filteredList);
        }
        return sceneService.getTranslateContent(dataCollectConfigs);
    }

    /**
     * 移除看板内的指定收藏问题
     */
    @Override
    public String postRemoveDataCollectConfig(DataCollectConfig config) throws Exception {
        // 请求中没有收藏问题时直接返回
        List<DataCollectQuestions> dataCollectQuestion = config.getDataCollectQuestions();
        // An empty request is treated as done and storage is left untouched.
        if (CollectionUtils.isEmpty(dataCollectQuestion)) {
            return "success";
        }
        String tenantId = AthenaUtils.getTenantId();
        String userId = AthenaUtils.getUserId();
        // Tenant and user are overwritten from the context so that updateDataCollectConfig's query
        // targets the caller's board.
        config.setTenantId(tenantId);
        config.setUserId(userId);
        // Only the first requested question's id is used for removal by id.
        String questionId = dataCollectQuestion.get(0).getQuestionId();
        if (!StringUtils.isEmpty(questionId)) {
            // Finds the board that contains this questionId whatever its asaCode, so no scope
            // selection is needed on this path.
            DataCollectConfig configs = mongoTemplateUser.findOne(Query.query(Criteria.where("tenantId").is(tenantId)
                    .and("userId").is(userId)
                    .and("dataCollectQuestions.questionId").is(questionId)), DataCollectConfig.class);
            if (Objects.nonNull(configs)) {
                List<DataCollectQuestions> questions = configs.getDataCollectQuestions();
                if (!CollectionUtils.isEmpty(questions)) {
                    // 根据questionId删除指定问题
                    questions.removeIf(dataCollectQues -> Objects.equals(questionId, dataCollectQues.getQuestionId()));
                    updateDataCollectConfig(configs.getBoardId(), config, questions);
                    return SUCCESS_MSG;
                }
            }
        }
        // Fallback when no id was given or no board holds it: removal by equality within the
        // asaCode scope.
        List<DataCollectConfig> dataCollectConfigs;

        if(StringUtils.isEmpty(config.getAsaCode())){
            dataCollectConfigs = getQueryDataCollectConfig();
        } else {
            // 兼容 asa 清单入口的移除收藏处理
            dataCollectConfigs = getQueryDataCollectConfig(config.getAsaCode());
        }

        if(CollectionUtils.isEmpty(dataCollectConfigs)){
            return FAIL_MSG;
        }

        List<DataCollectQuestions> dataCollectQuestions = dataCollectConfigs.get(0).getDataCollectQuestions();
        if (CollectionUtils.isNotEmpty(dataCollectQuestions)) {
            // removeAll uses DataCollectQuestions equality, deleting every stored entry equal to
            // any requested one.
            dataCollectQuestions.removeAll(config.getDataCollectQuestions());
        }
        // The list is written back as it is, even when it was empty.
        updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(), config, dataCollectQuestions);
        return SUCCESS_MSG;
    }

    /**
     * Checks and prepares the request's first question against the stored list. It either replaces
     * an entry in place or throws a business exception, and throws before anything is saved.
     */
    private void processDataCollectQuestions(DataCollectConfig config, List<DataCollectQuestions> dataCollectQuestions) throws Exception {
        // Locale only picks the traditional or simplified wording; the error code is the same
        // either way.
        String currentLocale = AthenaUtils.getCurrentLocale();
        DataCollectQuestions collectQuestion = config.getDataCollectQuestions().get(0);
        // Dataset questions skip the duplicate check here and are deduplicated by the caller's
        // translated comparison.
        if (CollectionUtils.isEmpty(collectQuestion.getDatasetIdList())) { // 数据集在去重这里就不处理
            if (CollectionUtils.isNotEmpty(dataCollectQuestions) && dataCollectQuestions.contains(collectQuestion)) { // DB 和即将要保存的都有，只针对场景和指标去重
                int index = dataCollectQuestions.indexOf(collectQuestion);
                // The same question sent with a different non-empty groupId is moved: the stored
                // entry is replaced at the same index. Otherwise it is rejected as already
                // collected.
                if (StringUtils.isNotEmpty(collectQuestion.getGroupId()) && !Objects.equals(collectQuestion.getGroupId(), dataCollectQuestions.get(index).getGroupId())) {
                    // Keeps the stored solution step when the request has none.
                    collectQuestion.setSolutionStep(ObjectUtils.isEmpty(collectQuestion.getSolutionStep()) ? dataCollectQuestions.get(index).getSolutionStep() : collectQuestion.getSolutionStep());
                    dataCollectQuestions.set(index, collectQuestion);
                } else {
                    if (Objects.equals("zh_TW", currentLocale)) {
                        throw new DWBusinessException("P.KG.500.99990", "已收藏，請勿重複添加");
                    } else {
                        throw new DWBusinessException("P.KG.500.99990", "已收藏，请勿重复添加");
                    }
                }
            }
        }

        // 校验传递的分组下问题数量
        Map<String, Integer> groupCountMap = new HashMap<>();
        // Counts stored questions per groupId; entries with a blank groupId belong to no counted
        // group.
        for (DataCollectQuestions dataCollectQuestion : dataCollectQuestions) {
            if (StringUtils.isNotBlank(dataCollectQuestion.getGroupId())) {
                groupCountMap.put(dataCollectQuestion.getGroupId(), groupCountMap.getOrDefault(dataCollectQuestion.getGroupId(), 0) + 1);
            }
        }
        // A question without a groupId counts 0, since blank ids were never added to the map.
        int currentGroupCount = groupCountMap.getOrDefault(collectQuestion.getGroupId(), 0);

        // Example: a group already holds 8 questions and a new, non-dataset question with a
        // non-blank group name arrives, so it is refused. A dataset question is refused even if an
        // equal one is stored, and a question without a group name never hits the cap.
        if (CollectionUtils.isNotEmpty(dataCollectQuestions) && currentGroupCount >= MAX_SAVED_QUESTIONS &&
                (!dataCollectQuestions.contains(collectQuestion) || CollectionUtils.isNotEmpty(collectQuestion.getDatasetIdList())) &&
                StringUtils.isNotBlank(collectQuestion.getGroupValue())) {
            if (Objects.equals("zh_TW", currentLocale)) {
                throw new DWBusinessException("P.KG.500.99999", "當前看板最多收藏8個問題");
            } else {
                throw new DWBusinessException("P.KG.500.99999", "当前看板最多收藏8个问题");
            }
        }
    }

    /**
     * 更新看板中dataCollectQuestions字段
     */
    @Override
    public void updateDataCollectConfig(String boardId, DataCollectConfig config, List<DataCollectQuestions> dataCollectQuestions) throws Exception {

        // Matches by tenant, board and user, and updateMulti rewrites the question list of every
        // matching document.
        Query query = Query.query(Criteria.where("tenantId").is(config.getTenantId())
                .and("boardId").is(boardId)
                .and("userId").is(config.getUserId()));
        Update update = new Update();
        update.set("dataCollectQuestions", dataCollectQuestions);
        // The message type is changed only when the caller supplies one; otherwise the stored
        // value stays.
        if (StringUtils.isNotEmpty(config.getAgileDataMessageType())) {
            update.set("agileDataMessageType", config.getAgileDataMessageType());
        }
        mongoTemplateUser.updateMulti(query, update, DataCollectConfig.class);
    }

    /**
     * 移除用户集合列表内指定分组下所有数据
     */
    @Override
    public void postRemoveDataCollectConfig(String asaCode, List<String> groupIds) throws Exception {
        // Removes all questions of the given groups from the first board in the asaCode scope; the
        // group records themselves are not touched here.
        String userId = AthenaUtils.getUserId();
        String tenantId = AthenaUtils.getTenantId();
        Query query = Query.query(Criteria.where("tenantId").is(tenantId)
                .and("userId").is(userId));

        // Same scope rule as the lookups: an empty asaCode matches boards with a null or empty
        // asaCode.
        if (StringUtils.isNotEmpty(asaCode)) {
            query.addCriteria(Criteria.where("asaCode").is(asaCode));
        } else {
            // 为空串同样需要查找出来
            Criteria criteria = new Criteria().orOperator(
                    Criteria.where("asaCode").is(""),
                    Criteria.where("asaCode").is(null)
            );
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
        // A question is removed when its groupId is in the given list.
        dataCollectQuestions.removeIf(dataCollectQuestion -> groupIds.contains(dataCollectQuestion.getGroupId()));
        // The fetched board itself is passed as config, so its tenant and user form the update
        // query.
        updateDataCollectConfig(dataCollectConfigs.get(0).getBoardId(), dataCollectConfigs.get(0), dataCollectQuestions);
    }

    public void assignGroupIdToCollectQuestion(DataCollectConfig config, DataCollectQuestions collectQuestion) throws Exception {
        DataCollectGroupConfig groupConfig = getDataCollectGroupConfig(config, collectQuestion);
        // The group service result is treated as a map whose groupData entry holds the user's
        // groups as a JSON array.
        Object dataCollectGroupList = dataCollectGroupService.postQueryDataCollectGroupConfig(groupConfig);
        Map<String, Object> dataCollectGroupMap = (Map<String, Object>)dataCollectGroupList;
        Object groupData = new Object();
        if(!ObjectUtils.isEmpty(dataCollectGroupMap)){
            groupData = dataCollectGroupMap.get("groupData");
        }
        List<DataCollectGroupConfig> dataCollectGroupConfigs = Collections.emptyList();
        if(!ObjectUtils.isEmpty(groupData)){
            // Parses the array from its string form into group configs.
            dataCollectGroupConfigs = JSON.parseArray(groupData.toString(), DataCollectGroupConfig.class);
        }
        // The group is matched by exact group name, and the first match supplies the id.
        List<DataCollectGroupConfig> filteredList = dataCollectGroupConfigs.stream()
                .filter(dataCollectGroupConfig -> Objects.equals(collectQuestion.getGroupValue(), dataCollectGroupConfig.getGroupValue()))
                .collect(Collectors.toList());

        // An existing group with this name is reused, and no new group is created.
        if (CollectionUtils.isNotEmpty(filteredList)) {
            collectQuestion.setGroupId(filteredList.get(0).getGroupId());
        } else {
            // 分组不存在时新建分组，排在已有分组之后
            collectQuestion.setGroupId("group_" + UUID.randomUUID().toString().replace("-", ""));
            // The new group's order is one past the last listed group: a last orderId of 3 gives
            // 4, and no groups gives 1.
            groupConfig.setOrderId(CollectionUtils.isEmpty(dataCollectGroupConfigs) ? 1 : dataCollectGroupConfigs.get(dataCollectGroupConfigs.size() - 1).getOrderId() + 1);
            groupConfig.setGroupId(collectQuestion.getGroupId());
            groupConfig.setGroupValue(collectQuestion.getGroupValue());
            // Stores the new group through the group service so that later lookups by name find
            // it.
            dataCollectGroupService.postAddDataCollectGroupConfig(Collections.singletonList(groupConfig));
        }
    }

    @Override
    public Object postQueryCollectStep(String questionId) {
        // Without an id there is nothing to look up, so null is returned.
        if(StringUtils.isEmpty(questionId)) {
            return null;
        }
        // Finds the caller's board that contains this questionId, across every asaCode.
        Query query = Query.query(Criteria.where("tenantId").is(AthenaUtils.getTenantId())
                .and("userId").is(AthenaUtils.getUserId())
                .and("dataCollectQuestions.questionId").is(questionId));
        DataCollectConfig dataCollectConfigs = mongoTemplateUser.findOne(query, DataCollectConfig.class);
        if(Objects.isNull(dataCollectConfigs)) {
            return null;
        }
        // Picks the first question with this id from the board found.
        DataCollectQuestions data = dataCollectConfigs.getDataCollectQuestions().stream().filter(
                dataCollectQuestion -> Objects.equals(questionId, dataCollectQuestion.getQuestionId())
        ).findFirst().get();
        if(ObjectUtils.isEmpty(data)) {
            return null;
        }

        // Flattens the question's fields into a map and adds the board's boardId, so the caller
        // can edit and save it later.
        Map<String, Object> result = new HashMap<>();
        result.put("solutionStep", data.getSolutionStep());
        result.put("groupId", data.getGroupId());
        result.put("groupValue", data.getGroupValue());
        result.put("groupType", data.getGroupType());
        result.put("questionId", data.getQuestionId());
        result.put("question", data.getQuestion());
        result.put("sceneCode", data.getSceneCode());
        result.put("appCode", data.getAppCode());
        result.put("metricIdList", data.getMetricIdList());
        result.put("showType", data.getShowType());
        result.put("snapshotId", data.getSnapshotId());
        result.put("datasetIdList", data.getDatasetIdList());
        result.put("boardId", dataCollectConfigs.getBoardId());
        result.put("filterAnalysis", data.getFilterAnalysis());
        result.put("stepFilterAnalysis", data.getStepFilterAnalysis());
        result.put("chartTitle", data.getChartTitle());
        return result;
    }

    @Override
    public Object postUpdateCollectByConfig(QueryCollectDTO config) throws Exception {
        // Without a solution step there is nothing to update, so success is returned at once.
        if(ObjectUtils.isEmpty(config.getSolutionStep())) {
            return "success";
        }
        // Built only to carry the context tenant and user into the update query.
        DataCollectConfig dataCollectConfig = new DataCollectConfig();
        dataCollectConfig.setTenantId(AthenaUtils.getTenantId());
        dataCollectConfig.setUserId(AthenaUtils.getUserId());
        dataCollectConfig.setBoardId(config.getBoardId());
        // The board is located by boardId alone.
        Query query = Query.query(Criteria.where("boardId").is(config.getBoardId()));
        DataCollectConfig dataCollectConfigs = mongoTemplateUser.findOne(query, DataCollectConfig.class);
        if(Objects.isNull(dataCollectConfigs)) {
            return "fail";
        }
        dataCollectConfigs.getDataCollectQuestions().forEach(dataCollectQuestion -> {
            // Every question matching on scene, metric list, dataset list and group gets the step;
            // a match uses the same order-sensitive list equality.
            if (Objects.equals(dataCollectQuestion.getSceneCode(), config.getSceneCode()) &&
                Objects.equals(dataCollectQuestion.getMetricIdList(), config.getMetricIdList()) &&
                Objects.equals(dataCollectQuestion.getDatasetIdList(), config.getDatasetList()) &&
                Objects.equals(dataCollectQuestion.getGroupId(), config.getGroupId())) {
                // Matching entries that lack an id get one here, so they can later be found by
                // questionId.
                if (StringUtils.isEmpty(dataCollectQuestion.getQuestionId())) {
                        dataCollectQuestion.setQuestionId("question_"+ UUID.randomUUID().toString().replace("-",""));
                }
                dataCollectQuestion.setSolutionStep(config.getSolutionStep());
            }
         });

        // Writes the whole list back; the update also requires the board to belong to the context
        // tenant and user.
        updateDataCollectConfig(config.getBoardId(), dataCollectConfig, dataCollectConfigs.getDataCollectQuestions());

        return "success";
    }
}
