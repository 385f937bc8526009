/*
 * Reads and updates the messages of a conversation, ordered by an integer index field. Most reads
 * pass each loaded message through initContent() before returning it. The list methods scope
 * results to the caller's tenant and user through the base criteria, and they page either with
 * index bounds, with a cursor, or with a plain limit.
 */
package com.drarenor.athena.ania.mongo.repository;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.ania.dto.conversation.ChatMessageQueryDto;
import com.drarenor.athena.ania.dto.conversation.ConversationMsgQueryDto;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class ConversationMessageDao extends CommonAsaMgDao<ConversationMessage>{

    public static final String CONVERSATION_ID_KEY = "conversationId";

    /**
     * Message position within a conversation. A higher index means a later message.
     */
    public static final String SORT_KEY = "index";


    public ConversationMessageDao(MongoTemplate template) {
        super(template);
        this.entityClass = ConversationMessage.class;
    }

    /**
     * Sorting by index descending with limit 1 returns the highest-index message, or null when the
     * conversation has no messages.
     */
    public ConversationMessage getLastMessageByConversationId(String conversationId) {
        Query queryMg = new Query(Criteria.where(CONVERSATION_ID_KEY).is(conversationId));
        queryMg.with(buildSort(true,SORT_KEY));
        queryMg.limit(1);
        ConversationMessage message=super.findOne(queryMg);
        // initContent() returns the message itself, so the result can be returned directly.
        return Objects.nonNull(message) ? message.initContent() : null;
    }


    public long countMessageByConversationId(String conversationId) {
        Query queryMg = new Query(Criteria.where(CONVERSATION_ID_KEY).is(conversationId));
        return super.count(queryMg);
    }

    /**
     * No tenant or user check: any message matching the conversation and message id gets its
     * feedback overwritten, and a null feedback is stored as null.
     */
    public void updateFeedback(String conversationId, String messageId, Integer feedback) {
        Query queryMg = new Query();
        queryMg.addCriteria(Criteria.where(CONVERSATION_ID_KEY).is(conversationId));
        queryMg.addCriteria(Criteria.where("messageId").is(messageId));
        Update update = new Update();
        update.set("feedback", feedback);
        super.update(queryMg, update);
    }

    public ConversationMessage findByMessageId(String conversationId, String messageId) {
        Query queryMg = new Query();
        queryMg.addCriteria(Criteria.where(CONVERSATION_ID_KEY).is(conversationId).and("messageId").is(messageId));
        ConversationMessage message=super.findOne(queryMg);
        return Objects.nonNull(message) ? message.initContent() : null;
    }

    /**
     * startIndex is an exclusive lower bound and endIndex an exclusive upper bound on index.
     */
    public List<ConversationMessage> findLatelyConversationMessage(ConversationMsgQueryDto conversationMsgQueryDto, AuthoredUser authoredUser) {
        // This class does not override baseCriteria, so messages are filtered by tenant and user
        // only, not by status.
        Query queryMg = new Query();
        queryMg.addCriteria(baseCriteria(authoredUser.getTenantId(),authoredUser.getUserId()).and(CONVERSATION_ID_KEY).is(conversationMsgQueryDto.getConversationId()));
        Criteria indexCriteria = Criteria.where("index");
        // Both bounds go on one index criteria. startIndex 5 and endIndex 10 match indexes 6
        // through 9.
        if(Objects.nonNull(conversationMsgQueryDto.getStartIndex())){
            indexCriteria.gt(conversationMsgQueryDto.getStartIndex());
        }

        if(Objects.nonNull(conversationMsgQueryDto.getEndIndex())){
            indexCriteria.lt(conversationMsgQueryDto.getEndIndex());
        }
        // The index criteria is added only when a bound exists, so without bounds the query covers
        // the whole conversation.
        if(Objects.nonNull(conversationMsgQueryDto.getStartIndex()) || Objects.nonNull(conversationMsgQueryDto.getEndIndex())){
            queryMg.addCriteria(indexCriteria);
        }

        // Only the exact lowercase "desc" sorts descending. "DESC", null or any other value sorts
        // ascending.
        queryMg.with(buildSort("desc".equals(conversationMsgQueryDto.getOrder()),SORT_KEY));
        // Fetches one message beyond the requested limit, so a limit of 20 can return 21 messages.
        queryMg.limit(conversationMsgQueryDto.getLimit()+1);
        List<ConversationMessage> messages = template.find(queryMg, entityClass);

        // initContent() is called for its effect on each message in the list, so the returned list
        // holds the initialized messages.
        CollUtil.emptyIfNull(messages).forEach(msg->{
            msg.initContent();
        });
        return messages;
    }

    /**
     * 根据会话id查询聊天记录
     * @param userId
     * @param tenantId
     * @param conversationId
     * @param index
     * @param limit
     * @return
     */
    public List<ConversationMessage> queryMessage(String userId, String tenantId ,  String conversationId ,  String sectionId , Integer index, int limit) {
        // The index filter is exclusive: with index 50 and limit 10 on contiguous messages, the
        // result is 49 down to 40, newest first. A null index starts from the latest message.
        Criteria criteria = baseCriteria(tenantId, userId).and(CONVERSATION_ID_KEY).is(conversationId);
        if (Objects.nonNull(index)) {
            criteria.and("index").lt(index);
        }
        // A blank sectionId is ignored and returns messages from every section.
        if (StringUtils.isNotBlank(sectionId)) {
            criteria.and("sectionId").is(sectionId);
        }
        Query queryMg = new Query(criteria);
        queryMg.with(buildSort( true,"index"));
        queryMg.limit(limit);

        List<ConversationMessage> messages = findList(queryMg);
        CollUtil.emptyIfNull(messages).forEach(msg->{
            msg.initContent();
        });
        return messages;

    }

    public List<ConversationMessage> queryMessage(ChatMessageQueryDto chatMessageQueryDto, AuthoredUser authoredUser, Integer limit) {
        // 构建查询条件
        Query queryMg = new Query(baseCriteria(authoredUser.getTenantId(), authoredUser.getUserId())
                .and(CONVERSATION_ID_KEY).is(chatMessageQueryDto.getConversationId()));

        // 处理排序方向
        Sort.Direction sortDirection = Sort.Direction.DESC;
        // Any value other than "asc" (in any case), including null, keeps the newest-first
        // descending order.
        if ("asc".equalsIgnoreCase(chatMessageQueryDto.getOrder())) {
            sortDirection = Sort.Direction.ASC;
        }

        // 添加 index 范围条件
        // 如果有游标，根据游标和方向添加 index 条件
        if (chatMessageQueryDto.getCursor() != null) {
            // 根据方向决定查询条件：index 大于/小于游标
            if (chatMessageQueryDto.getIncludeSelf()) {
                // With includeSelf, the cursor message itself is included. For example, cursor 30
                // descending gives index ≤ 30, and ascending gives index ≥ 30.
                Criteria indexCriteria = (sortDirection == Sort.Direction.ASC) ?
                        Criteria.where("index").gte(chatMessageQueryDto.getCursor()) :
                        Criteria.where("index").lte(chatMessageQueryDto.getCursor());
                queryMg.addCriteria(indexCriteria);
            } else {
                // Without includeSelf the bound is strict, so cursor 30 descending returns 29, 28
                // and so on, which continues a page without repeating its last message.
                Criteria indexCriteria = (sortDirection == Sort.Direction.ASC) ?
                        Criteria.where("index").gt(chatMessageQueryDto.getCursor()) :
                        Criteria.where("index").lt(chatMessageQueryDto.getCursor());
                queryMg.addCriteria(indexCriteria);

            }
        }

        // 设置排序方式：默认降序（从新到旧）或根据方向升序
        queryMg.with(Sort.by(sortDirection, "index"));

        // 设置每页数量
        queryMg.limit(limit);

        // 执行查询
        List<ConversationMessage> messages = findList(queryMg);

        // 初始化消息内容
        CollUtil.emptyIfNull(messages).forEach(msg -> msg.initContent());

        // The limit comes from the caller. Whether a null limit is accepted depends on the
        // unboxing in Query.limit(int), which throws on null.
        return messages;
    }

    public List<ConversationMessage> queryMessage(List<String> messageIdList, String userId, String tenantId) {
        // Wraps the messageId $in condition with tenant and user, so ids that belong to other
        // users are dropped. An empty list returns nothing.
        Query queryMg = new Query(baseCriteria( Criteria.where("messageId").in(messageIdList),tenantId,userId));
        List<ConversationMessage> messages = findList(queryMg);
        CollUtil.emptyIfNull(messages).forEach(msg->{
            msg.initContent();
        });
        return messages;
    }

    /**
     * Looks up a message by its exact position in the conversation and returns null if that index
     * is missing.
     */
    public ConversationMessage getMessageByConversationIdAndIndex(String conversationId, int index) {
        Query queryMg = new Query(Criteria.where(CONVERSATION_ID_KEY).is(conversationId).and("index").is(index));
        ConversationMessage message=super.findOne(queryMg);
        return Objects.nonNull(message) ? message.initContent() : null;
    }

    /**
     * 根据智能体消息回传ID，找出是否有同一个ID
     * @param msgId
     * @return
     */
    public List<Map> findByMsgId(String msgId){
        Query queryMg = new Query();
        queryMg.addCriteria(Criteria.where("ext.msgId").is(msgId));
        // Returns raw documents as Maps from the collection mapped to ConversationMessage, matched
        // on the nested ext.msgId field. initContent() is not applied.
        return template.find(queryMg, Map.class, template.getCollectionName(entityClass));
    }
}
