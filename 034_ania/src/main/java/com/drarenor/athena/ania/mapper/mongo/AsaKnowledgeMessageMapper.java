/*
 * Reads assistant knowledge messages from the asaKnowledgeMessage collection through the
 * mongoTemplate bean. The two list reads sort newest first by createTime and turn an empty result
 * into an immutable empty list. The third read returns one raw document found by msgId and/or
 * traceId.
 */
package com.drarenor.athena.ania.mapper.mongo;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.dap.middleware.lmc.http.client.ServiceException;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class AsaKnowledgeMessageMapper {
    @Resource
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;


    private static final String COLLECTION_NAME = "asaKnowledgeMessage";


    /**
     * 获取已完成的消息记录，按创建时间倒序
     *
     * @param from 接收方
     * @param code 助手场景编码
     * @param historyNum 条数
     * @return 消息列表，无数据时为空列表
     */
    public List<AsaKnowledgeMessage> getAsaKnowledgeMessages(String from, String code, Integer historyNum) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        // The from argument is matched against the stored to field. All three conditions must
        // hold, so unfinished messages are left out.
        criteria.andOperator(Criteria.where("to").is(from), Criteria.where("assistantSceneCode").is(code), Criteria.where("finish").is(true));
        query.addCriteria(criteria);
        // historyNum is unboxed to int here, so it must not be null. MongoDB treats a limit of 0
        // as no limit.
        query.limit(historyNum);
        query.with(Sort.by(Sort.Order.desc("createTime")));

        List<AsaKnowledgeMessage> asaKnowledgeMessageList = this.mongoTemplate.find(query, AsaKnowledgeMessage.class, COLLECTION_NAME);
        if (CollectionUtils.isEmpty(asaKnowledgeMessageList)) {
            // This list is immutable, so callers must not add to the result.
            return Collections.emptyList();
        }
        return asaKnowledgeMessageList;
    }

    public List<AsaKnowledgeMessage> getMessages(List<String> ids){
        // Matches on the document _id. An empty ids list matches nothing, and there is no limit on
        // how many documents come back.
        Query query = new Query(Criteria.where("_id").in(ids));
        query.with(Sort.by(Sort.Order.desc("createTime")));
        List<AsaKnowledgeMessage> asaKnowledgeMessageList = this.mongoTemplate.find(query, AsaKnowledgeMessage.class, COLLECTION_NAME);
        if (CollectionUtils.isEmpty(asaKnowledgeMessageList)) {
            return Collections.emptyList();
        }
        return asaKnowledgeMessageList;
    }

    public JSONObject find(JSONObject jsonObject){
        String msgId = jsonObject.getString("msgId");
        String traceId = jsonObject.getString("traceId");
        // At least one key is required; without this check the query would have no criteria and
        // findOne would return any document in the collection.
        if(StrUtil.isBlank(msgId) && StrUtil.isBlank(traceId)) throw new ServiceException("参数msgId,traceId都为空");
        Query query = new Query();
        if(StrUtil.isNotBlank(msgId)){
            query.addCriteria(Criteria.where("msgId").is(msgId));
        }
        if(StrUtil.isNotBlank(traceId)){
            // When both keys are given they are combined, so a document must match both.
            query.addCriteria(Criteria.where("traceId").is(traceId));
        }
        // Returns the stored document as a JSONObject, or null when nothing matches. No sort is
        // applied, so when several documents match, nothing decides which one is returned.
        return this.mongoTemplate.findOne(query, JSONObject.class, COLLECTION_NAME);
    }

}
