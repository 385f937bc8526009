/*
 * Saves, lists, queries and removes the current user's data boards in the tenant Mongo template.
 * Every query starts from userQuery, built from the tenant and user that AthenaUtils reports, and
 * the list queries also filter on asaCode, where an empty asaCode matches only boards that have
 * none. Board reads pass their results through ISceneService.getTranslateContent before returning
 * them. The question-level calls locate a question by its questionId inside a board's
 * dataBoardQuestions array, and those ids are assigned when a board is saved.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.drarenor.athena.agiledataquery.model.dataBoard.DataBoardConfig;
import com.drarenor.athena.agiledataquery.model.dataCollect.DataCollectQuestions;
import com.drarenor.athena.agiledataquery.model.dataCollect.QueryConfigDTO;
import com.drarenor.athena.agiledataquery.service.IDataBoardService;
import com.drarenor.athena.agiledataquery.service.ISceneService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * A user's data boards and the questions on them.
 */
@Service
public class DataBoardServiceImpl implements IDataBoardService {

    /**
     * Tenant-qualified template despite the field name; DataBoardGroupServiceImpl uses the same
     * qualifier.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplateUser;

    /**
     * Used only to translate board content before it is returned.
     */
    @Autowired
    private ISceneService sceneService;

    /** saves the board (a new one gets its boardId) and gives each question an id */
    @Override
    public Object postAddDataBoardConfig(DataBoardConfig config) {
        // Owner fields are always overwritten from the request context, so any tenantId or userId
        // sent in with the board is ignored.
        config.setTenantId(AthenaUtils.getTenantId());
        config.setUserId(AthenaUtils.getUserId());
        // A new board gets "board_" plus a dash-free UUID; the id is returned so the caller learns
        // what was assigned.
        if (StringUtils.isEmpty(config.getBoardId())) {
            config.setBoardId("board_" + UUID.randomUUID().toString().replace("-", ""));
        }
        if (config.getDataBoardQuestions() != null) {
            // Only questions without a questionId get "question_" plus a UUID; existing ids stay
            // the same, so postQueryBoardStep and postRemoveDataBoardQuestion can still find those
            // questions.
            config.getDataBoardQuestions().stream().filter(question -> StringUtils.isEmpty(question.getQuestionId()))
                    .forEach(question -> question.setQuestionId("question_" + UUID.randomUUID().toString().replace("-", "")));
        }
        // Remove then insert replaces this user's board with the same boardId; the two calls are
        // separate Mongo operations, not one atomic step.
        mongoTemplateUser.remove(userQuery().addCriteria(Criteria.where("boardId").is(config.getBoardId())), DataBoardConfig.class);
        mongoTemplateUser.insert(config);
        return config.getBoardId();
    }

    @Override
    public Object getQueryDataBoardConfig() throws Exception {
        // With no asaCode, only boards whose asaCode is null, missing or empty are listed.
        return sceneService.getTranslateContent(boards(null));
    }

    @Override
    public Object getQueryDataBoardConfig(String asaCode) throws Exception {
        // A null or empty asaCode behaves like the no-argument call.
        return sceneService.getTranslateContent(boards(asaCode));
    }

    /** the board question's step: what was asked and how it was answered */
    @Override
    public Object postQueryBoardStep(String questionCode) {
        // Matches a board of this user whose dataBoardQuestions array holds an element with this
        // questionId; if several boards match, findOne returns only one.
        DataBoardConfig board = mongoTemplateUser.findOne(userQuery().addCriteria(Criteria.where("dataBoardQuestions.questionId").is(questionCode)),
                DataBoardConfig.class);
        if (board == null) {
            return null;
        }
        // findOne returns the whole board, so the question is found again in Java; if ids repeat,
        // the first matching element wins.
        DataCollectQuestions question = board.getDataBoardQuestions().stream()
                .filter(q -> Objects.equals(questionCode, q.getQuestionId())).findFirst().orElse(null);
        if (question == null) {
            return null;
        }
        // HashMap gives no fixed key order; unset question fields still appear as keys with null
        // values.
        Map<String, Object> result = new HashMap<>();
        result.put("boardId", board.getBoardId());
        result.put("questionId", question.getQuestionId());
        result.put("question", question.getQuestion());
        result.put("sceneCode", question.getSceneCode());
        result.put("appCode", question.getAppCode());
        result.put("metricIdList", question.getMetricIdList());
        result.put("datasetIdList", question.getDatasetIdList());
        result.put("showType", question.getShowType());
        result.put("snapshotId", question.getSnapshotId());
        result.put("solutionStep", question.getSolutionStep());
        result.put("filterAnalysis", question.getFilterAnalysis());
        result.put("stepFilterAnalysis", question.getStepFilterAnalysis());
        result.put("chartTitle", question.getChartTitle());
        return result;
    }

    @Override
    public Object postQueryBoardById(String id) throws Exception {
        // The board is looked up only among the current user's boards; when none matches, null is
        // what reaches getTranslateContent.
        return sceneService.getTranslateContent(mongoTemplateUser.findOne(userQuery().addCriteria(Criteria.where("boardId").is(id)),
                DataBoardConfig.class));
    }

    @Override
    public Object postQueryDataBoardConfig(QueryConfigDTO queryConfigDTO) throws Exception {
        // Same asaCode rule as the list calls; groupId narrows the result further only when it is
        // non-empty.
        Query query = asaCodeQuery(queryConfigDTO.getAsaCode());
        if (StringUtils.isNotEmpty(queryConfigDTO.getGroupId())) {
            query.addCriteria(Criteria.where("groupId").is(queryConfigDTO.getGroupId()));
        }
        return sceneService.getTranslateContent(mongoTemplateUser.find(query, DataBoardConfig.class));
    }

    @Override
    public Object postRemoveDataBoardConfig(String boardId) {
        // Only the current user's board can match; "success" is returned whether or not anything
        // was deleted.
        mongoTemplateUser.remove(userQuery().addCriteria(Criteria.where("boardId").is(boardId)), DataBoardConfig.class);
        return "success";
    }

    @Override
    public Object postRemoveDataBoardQuestion(String questionCode) {
        // $pull takes every element with this questionId out of each of the user's boards that
        // holds it; the query object of a fresh Query supplies the {questionId: code} condition
        // that $pull matches on.
        mongoTemplateUser.updateMulti(userQuery().addCriteria(Criteria.where("dataBoardQuestions.questionId").is(questionCode)),
                new Update().pull("dataBoardQuestions", Query.query(Criteria.where("questionId").is(questionCode)).getQueryObject()),
                DataBoardConfig.class);
        // Returned even when no board held the question.
        return "success";
    }

    private List<DataBoardConfig> boards(String asaCode) {
        // Shared by both list calls, so they apply the same asaCode rule.
        return mongoTemplateUser.find(asaCodeQuery(asaCode), DataBoardConfig.class);
    }

    private Query asaCodeQuery(String asaCode) {
        // Example: asaCode "X" adds asaCode = "X"; null or "" instead adds (asaCode is null OR
        // asaCode = ""), and is(null) also matches boards that lack the field.
        Query query = userQuery();
        if (StringUtils.isNotEmpty(asaCode)) {
            return query.addCriteria(Criteria.where("asaCode").is(asaCode));
        }
        return query.addCriteria(new Criteria().orOperator(Criteria.where("asaCode").is(null), Criteria.where("asaCode").is("")));
    }

    private Query userQuery() {
        // Built fresh on each call, so it reflects the tenant and user of the current request.
        return Query.query(Criteria.where("tenantId").is(AthenaUtils.getTenantId()).and("userId").is(AthenaUtils.getUserId()));
    }
}
