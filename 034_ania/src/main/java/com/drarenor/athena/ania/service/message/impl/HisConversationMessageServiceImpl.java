/*
 * Backs history-assistant conversations with the general conversation store. A user's conversation
 * with an assistant is one whose agent id is the assistant code; it is created on demand as a long
 * conversation with fresh snowflake ids. Messages are read through ConversationMessageDao and
 * converted to the IM-style DTO. The map-based sendMessage resolves the target user and tenant and
 * makes sure the conversation exists. It then builds a message and passes it to
 * ConversationMessageService.
 */
package com.drarenor.athena.ania.service.message.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ImConstants;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.ServiceException;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.common.enums.ConversationTypeEnum;
import com.drarenor.athena.ania.dto.HisConversationMessageDto;
import com.drarenor.athena.ania.entity.im.ImSendMsgResult;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.repository.AssistantDao;
import com.drarenor.athena.ania.mongo.repository.ConversationDao;
import com.drarenor.athena.ania.mongo.repository.ConversationMessageDao;
import com.drarenor.athena.ania.service.conversation.ConversationMessageService;
import com.drarenor.athena.ania.service.conversation.ConversationService;
import com.drarenor.athena.ania.service.message.HisConversationMessageService;
import com.drarenor.athena.ania.util.IdSnowflake;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * The conversations of the history assistants are conversations of the conversation store whose
 * agent is the assistant code; their messages are read and written there.
 */
@Service
public class HisConversationMessageServiceImpl implements HisConversationMessageService {

    @Autowired
    private ConversationDao conversationDao;

    @Autowired
    private ConversationMessageDao conversationMessageDao;

    @Autowired
    private ConversationService conversationService;

    @Autowired
    private ConversationMessageService conversationMessageService;

    @Autowired
    private AssistantDao assistantDao;

    @Override
    public Conversation queryConversation(String assistantCode, String userId, String tenantId) {
        return conversationDao.queryLatestConversationByAgentId(tenantId, userId, assistantCode);
    }

    @Override
    public Conversation creatConversation(Assistant assistant, String userId, String tenantId) {
        // Conversation and section get separate snowflake ids, and the title and session title
        // both take the assistant's name; the conversation starts with status 1, available, and
        // updateTime set to now.
        Conversation conversation = Conversation.builder()
                .conversationId(IdSnowflake.snowflakeIdStr())
                .sectionId(IdSnowflake.snowflakeIdStr())
                .agentId(assistant.getAssistantCode())
                .agentType(AssistantType.HISTORY_ASSISTANT.getType())
                .conversationType(ConversationTypeEnum.LONG.getType())
                .title(assistant.getName())
                .sessionTitle(assistant.getName())
                .tenantId(tenantId)
                .userId(userId)
                .status(1)
                .isAvailable(true)
                .updateTime(System.currentTimeMillis())
                .build();
        // The object returned by the conversation service is what callers use, so later steps read
        // the conversation and section ids from it.
        return conversationService.creatConversation(conversation);
    }

    @Override
    public List<ConversationMessage> queryMessage(String userId, String tenantId, String conversationId, String sectionId, Integer index, int size) {
        return conversationMessageDao.queryMessage(userId, tenantId, conversationId, sectionId, index, size);
    }

    @Override
    public List<HisConversationMessageDto> convertImMessageLog(List<ConversationMessage> messages) {
        // Null or empty input gives an immutable empty list.
        if (CollectionUtils.isEmpty(messages)) {
            return Collections.emptyList();
        }
        return messages.stream().map(HisConversationMessageServiceImpl::convert).collect(Collectors.toList());
    }

    @Override
    public List<HisConversationMessageDto> queryMessagesByIds(List<String> messageIds, AuthoredUser user) {
        return convertImMessageLog(conversationMessageDao.queryMessage(messageIds, user.getUserId(), user.getTenantId()));
    }

    @Override
    public List<HisConversationMessageDto> latelyMessage(Map<String, Object> mapParam, AuthoredUser user, int num) {
        // Covers messages of every conversation of the user in the tenant; a non-blank skillType
        // narrows them to that assistant's agent id.
        Criteria criteria = Criteria.where("userId").is(user.getUserId()).and("tenantId").is(user.getTenantId());
        String assistantCode = MapUtils.getString(mapParam, "skillType");
        if (StringUtils.isNotBlank(assistantCode)) {
            criteria.and("agentId").is(assistantCode);
        }
        // Newest first by createTime and capped at num; for example, num 5 returns the five latest
        // across all matching conversations.
        Query query = new Query(criteria).with(Sort.by(Sort.Direction.DESC, "createTime")).limit(num);
        return convertImMessageLog(conversationMessageDao.findList(query));
    }

    @Override
    public boolean updateMessageExt(ConversationMessage message) {
        // ext is written both as a document and as its JSON text in msgExt, so the two fields stay
        // consistent.
        Update update = new Update().set("ext", message.getExt()).set("msgExt", JSON.toJSONString(message.getExt()));
        // Matched by message id and conversation id together. It returns false when no document
        // changed, which includes the case where the new ext equals the stored one.
        return conversationMessageDao.update(new Query(Criteria.where("messageId").is(message.getMessageId())
                .and("conversationId").is(message.getConversationId())), update).getModifiedCount() > 0;
    }

    @Override
    public void sendMessage(ConversationMessage message) {
        conversationMessageService.sendMessage(message);
    }

    @Override
    public ResultBean<ImSendMsgResult> sendMessage(Map mapParam, AuthoredUser authoredUser) {
        String assistantCode = MapUtils.getString(mapParam, "skillType");
        // A blank userId in mapParam falls back to the caller's user id, and a blank
        // targetTenantId to the caller's tenant.
        String userId = StringUtils.defaultIfBlank(MapUtils.getString(mapParam, "userId"), authoredUser.getUserId());
        String tenantId = StringUtils.defaultIfBlank(MapUtils.getString(mapParam, "targetTenantId"), authoredUser.getTenantId());
        List<Assistant> assistants = assistantDao.findAllByAssistantCode(assistantCode);
        // An unknown assistant code is rejected before any conversation is created.
        if (CollectionUtils.isEmpty(assistants)) {
            throw new ServiceException("Assistant Is Not Exist");
        }
        Conversation conversation = queryConversation(assistantCode, userId, tenantId);
        if (Objects.isNull(conversation)) {
            // The first assistant record with this code supplies the name and code for the new
            // conversation.
            conversation = creatConversation(assistants.get(0), userId, tenantId);
        }
        Map msgExt = MapUtils.getMap(mapParam, "msgExt");
        // userType 2 makes convert show the message as from the assistant. msgType defaults to the
        // custom IM type when blank, a msgBody that is not a map becomes an empty JSON object, and
        // initContent runs on the built message.
        ConversationMessage message = ConversationMessage.builder()
                .messageId(IdSnowflake.snowflakeIdStr())
                .conversationId(conversation.getConversationId())
                .sectionId(conversation.getSectionId())
                .agentId(assistantCode)
                .tenantId(tenantId)
                .userId(userId)
                .userType(2)
                .status(1)
                .msgType(StringUtils.defaultIfBlank(MapUtils.getString(mapParam, "msgType"), ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar()))
                .msgBody(new JSONObject(MapUtils.getMap(mapParam, "msgBody", Collections.emptyMap())))
                .ext(msgExt)
                .build()
                .initContent();
        // createTime is read from the message after this call, for the send time in the result.
        sendMessage(message);
        ImSendMsgResult result = new ImSendMsgResult();
        // The message id is snowflake text, so Long.valueOf turns it back into the numeric id the
        // IM result carries.
        result.setMsgId(Long.valueOf(message.getMessageId()));
        result.setMsgSendTime(message.getCreateTime());
        return ResultBean.success(result);
    }

    /**
     * Maps stored fields onto the IM-style names: message id to msgidServer, local id to
     * msgidClient, createTime to msgTimestamp; ext is copied into a new JSONObject, or left null.
     */
    private static HisConversationMessageDto convert(ConversationMessage message) {
        HisConversationMessageDto dto = new HisConversationMessageDto();
        dto.setMsgidServer(message.getMessageId());
        dto.setMsgidClient(message.getLocalMessageId());
        dto.setMsgTimestamp(message.getCreateTime());
        dto.setMsgType(message.getMsgType());
        dto.setMsgBody(message.getMsgBody());
        dto.setMsgExt(message.getExt() == null ? null : new JSONObject(message.getExt()));
        dto.setFromUserId(message.getUserId());
        dto.setSectionId(message.getSectionId());
        dto.setHeaderInfos(message.getHeaderInfos());
        dto.setContent(message.getContent());
        dto.setFollowUp(message.getFollowUp());
        // Only userType 1 is the user; 2, as set by sendMessage, and any other value read as
        // assistant.
        dto.setRole(Objects.equals(1, message.getUserType()) ? "user" : "assistant");
        return dto;
    }
}
