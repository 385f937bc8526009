/*
 * Stores and reads chat messages for conversations. Sending a message sets its timestamps and
 * per-conversation index, inserts it under a per-conversation Redis lock with up to three
 * attempts, then posts an async event. conversationReceive runs under a distributed lock while it
 * finds or creates the target conversation, stops any chat still streaming and applies a Redis
 * rate gate before sending. list turns afterId and beforeId into index bounds before paging, and
 * queryMessage fetches one extra row to tell whether more pages exist.
 */
package com.drarenor.athena.ania.service.conversation.impl;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.ServiceException;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.configuration.RedisLock;
import com.drarenor.athena.ania.dto.ConversationReceiveDto;
import com.drarenor.athena.ania.dto.conversation.ChatMessageQueryDto;
import com.drarenor.athena.ania.dto.conversation.ConversationMsgListVo;
import com.drarenor.athena.ania.dto.conversation.ConversationMsgQueryDto;
import com.drarenor.athena.ania.dto.conversation.MessageQueryDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.eventbus.message.ConversationMessageEvent;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.repository.ConversationDao;
import com.drarenor.athena.ania.mongo.repository.ConversationMessageDao;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.ania.service.conversation.ConversationIndexService;
import com.drarenor.athena.ania.service.conversation.ConversationMessageService;
import com.drarenor.athena.ania.service.conversation.ConversationService;
import com.drarenor.athena.ania.util.RedisUtils;
import com.drarenor.athena.ania.vo.ChatMessageListVo;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.google.common.eventbus.AsyncEventBus;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ConversationMessageServiceImpl implements ConversationMessageService {

    /**
     * Used in two ways: tryLock/unlock with a returned token in sendMessageRetry, and
     * acquireLock/releaseLock with a caller-chosen value in conversationReceive.
     */
    @Resource
    private RedisLock redisLock;

    @Resource
    private ConversationDao conversationDao;

    /**
     * Receives a ConversationMessageEvent after each successful insert, so listeners run without
     * holding up sendMessage.
     */
    @Resource
    private AsyncEventBus asyncEventBus;

    @Resource
    private ConversationMessageDao conversationMessageDao;

    @Resource
    private ConversationIndexService conversationIndexService;

    @Resource
    private ConversationService conversationService;

    @Resource
    private FusionAssistantService fusionAssistantService;

    @Override
    public void sendMessage(ConversationMessage message) {
        message.initData();
        // A createTime supplied by the caller is kept and only a missing one becomes now, while
        // updateTime is always overwritten.
        if(Objects.isNull(message.getCreateTime())){
            message.setCreateTime(System.currentTimeMillis());
        }
        message.setUpdateTime(System.currentTimeMillis());
        // An index is allocated only when none is set, from a counter keyed by user and
        // conversation; list later uses these indexes as its start and end bounds.
        if (Objects.isNull(message.getIndex())) {
            Integer maxIndex = conversationIndexService.incrementIndex(message.getUserId(), message.getConversationId());
            message.setIndex(maxIndex);
        }

        // If all lock attempts fail, the BusinessException propagates before the event line, so no
        // event is posted for an unsaved message.
        sendMessageRetry(message, 3);
        asyncEventBus.post(new ConversationMessageEvent(message, 0));
    }

    /**
     * retry counts the attempts left, including this one: with 3, a failed lock recurses with 2,
     * then with 1, and the third failure throws, so tryLock is called at most three times per
     * message.
     */
    private ConversationMessage sendMessageRetry(ConversationMessage message, int retry) {
        String tryLock = null;
        String key = "ANIA_" + message.getConversationId();
        try {
            tryLock = redisLock.tryLock(key, 5000L);
            if (Objects.isNull(tryLock)) {
                if (--retry > 0) {
                    return this.sendMessageRetry(message, retry);
                } else {
                    throw BusinessException.create("send Message fail");
                }
            }
            return conversationMessageDao.insert(message);
        } finally {
            // Only a token that this attempt acquired is passed to unlock, so a failed attempt
            // never releases a lock it does not hold.
            if (Objects.nonNull(tryLock)) {
                redisLock.unlock(key, tryLock);
            }
        }
    }

    @Override
    public void updateMessage(ConversationMessage message) {
        // Without an id, save would have nothing to match, so a blank id is rejected before
        // initData or any write.
        if (StringUtils.isBlank(message.getId())) {
            throw new IllegalArgumentException("id to update must not be null!");
        }
        message.initData();
        conversationMessageDao.save(message);
    }

    @Override
    public ConversationMessage conversationReceive(ConversationReceiveDto dto) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // A missing tenant falls back to the caller's tenant, but the user id is always taken from
        // the dto.
        if(StrUtil.isBlank(dto.getTenantId())){
            dto.setTenantId(authoredUser.getTenantId());
        }
        Conversation conversation = null;
        //分布式锁键
        String lockKey;
        // With a conversation id, the lock covers that conversation. Without one, it covers the
        // tenant, user and assistant triple, so two concurrent first messages cannot both create a
        // conversation for the same assistant.
        if(StrUtil.isNotBlank(dto.getConversationId())){
            //如果传入了会话id，判断会话是否存在
            conversation = conversationService.getConversation(dto.getConversationId(), null, dto.getTenantId(),
                    dto.getUserId());
            if (Objects.isNull(conversation)) {
                throw new ServiceException("Conversation Is Not Exist");
            }
            lockKey = "ANIA:ASYNC:SEND:MESSAGE:" + dto.getConversationId();
        }else{
            //如果没有传入会话id，为了保证相同助理下只有一个会话，为了拿到会话信息加锁
            lockKey = "ANIA:ASYNC:SEND:MESSAGE::"+dto.getTenantId()+":"+dto.getUserId()+":"+dto.getAssistantId();
        }
        //分布式锁的值，唯一即可
        String lockValue = UUID.randomUUID().toString();
        boolean locked = redisLock.acquireLock(lockKey, lockValue, 10000L, 10000L);
        // A busy lock fails at once with a "system busy" error, and nothing is created or sent.
        if (!locked) {
            throw new ServiceException("系统繁忙，请稍后重试");
        }
        try {
            // The lookup runs only after locking, so a second caller waiting on the same key finds
            // the conversation the first caller created instead of making another.
            if(Objects.isNull(conversation)) {
                //获取该助理最新的会话信息
                conversation = conversationDao.queryLatestConversationByAgentId(dto.getTenantId(), dto.getUserId(),
                        dto.getAssistantId());
                //如果该助理下没有会话，则创建会话
                if (Objects.isNull(conversation)) {
                    FusionAssistantVo fusionAssistant = fusionAssistantService.assistantBaseInfo(new FusionAssistantInfoDto(null,
                            dto.getAssistantId(), null, Boolean.valueOf(false)), authoredUser);
                    // A conversation is created only for an existing assistant, and it is named
                    // after that assistant.
                    if (Objects.isNull(fusionAssistant)) {
                        throw new ServiceException("Assistant Is Not Exist");
                    }
                    conversation = conversationService.creatConversation(fusionAssistant.getAssistantName(), fusionAssistant, dto.getUserId(), dto.getTenantId());
                }
            }
            // Sending stays inside the lock, so finding or creating the conversation and inserting
            // the message happen as one locked step.
            return this.externalSendMessage(dto,conversation);
        } finally {
            // Runs on every path, including the not-found exceptions, and releases by key alone.
            redisLock.releaseLock(lockKey);
        }
    }

    private ConversationMessage externalSendMessage(ConversationReceiveDto param,Conversation conversation) {
        ConversationMessage message = ConversationMessage.conversationReceive(param,conversation);
        //历史会话以及所有的智能体会话都可以中断
        String key = "ANIA:ASSISTANT:CHAT:" + message.getConversationId();
        // A value under this key is the id of a chat in progress. Its id is published on
        // ANIA_SSE_DISCONNECT for history-assistant conversations and on ANIA_AGENT_SSE_STOP for
        // all others, so the running chat can stop.
        String chatMessageId = RedisUtils.getCacheStrData(key);
        if (StringUtils.isNotBlank(chatMessageId)) {
            RedisUtils.convertAndSend(
                    Objects.equals(conversation.getAgentType(), AssistantType.HISTORY_ASSISTANT.getType()) ?
                            "ANIA_SSE_DISCONNECT" : "ANIA_AGENT_SSE_STOP", chatMessageId);
        }
        // The message is sent only when noKey reports the chat key free. Otherwise it is rejected
        // as too frequent, even after the stop signal above.
        if (RedisUtils.noKey(key, 5000L)) {
            this.sendMessage(message);
        } else {
            throw new ServiceException("正在对话中，发送频率过高，请稍后再试");
        }
        return message;
    }

    @Override
    public ConversationMsgListVo list(ConversationMsgQueryDto conversationMsgQuery) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        String conversationId = conversationMsgQuery.getConversationId();
        // Without a conversation id, the caller's latest conversation with the given assistant is
        // used, and its id is written back into the query for the DAO and the mapper.
        if(StringUtils.isBlank(conversationId)){
            String assistantId = conversationMsgQuery.getAssistantId();
            if (StringUtils.isBlank(assistantId)) {
                new ServiceException("conversation Not exist");
            }

            Conversation conversation = conversationDao.queryLatestConversationByAgentId(authoredUser.getTenantId(), authoredUser.getUserId(), assistantId);
            // Hutool's Assert.notNull throws the supplied ServiceException when the value is null.
            Assert.notNull(conversation, () -> new ServiceException("conversation Not exist"));
            conversationId = conversation.getConversationId();
            conversationMsgQuery.setConversationId(conversationId);
        }

        // The afterId message's index becomes endIndex and the beforeId message's index becomes
        // startIndex. For example, an afterId whose message has index 40 sets endIndex 40. Both
        // ids may be given, and each must belong to this conversation.
        if(StrUtil.isNotBlank(conversationMsgQuery.getAfterId())){
            ConversationMessage conversationMessage = conversationMessageDao.findByMessageId(conversationId, conversationMsgQuery.getAfterId());
            Assert.notNull(conversationMessage, () -> new ServiceException("afterId不存在请核对数据"));
            conversationMsgQuery.setEndIndex(conversationMessage.getIndex());
        }

        if(StrUtil.isNotBlank(conversationMsgQuery.getBeforeId())){
            ConversationMessage conversationMessage = conversationMessageDao.findByMessageId(conversationId, conversationMsgQuery.getBeforeId());
            Assert.notNull(conversationMessage, () -> new ServiceException("beforeId不存在请核对数据"));
            conversationMsgQuery.setStartIndex(conversationMessage.getIndex());
        }

        //分页查询
        List<ConversationMessage> lately = conversationMessageDao.findLatelyConversationMessage(conversationMsgQuery, authoredUser);
        return ConversationMsgListVo.map(conversationMsgQuery,lately);
    }

    @Override
    public ResultBean<ChatMessageListVo> queryMessage(ChatMessageQueryDto messageQuery,
            AuthoredUser authoredUser) {
        ChatMessageListVo hisChatMessageVo = new ChatMessageListVo();
        // One row more than the page size is requested. With pageSize 20, a result of 21 rows
        // means another page exists, so the surplus row is removed and hasMore is set. With 20 or
        // fewer rows, hasMore keeps its default.
        List<ConversationMessage> conversationMessages = conversationMessageDao.queryMessage(messageQuery, authoredUser, messageQuery.getPageSize() + 1);
        if(CollectionUtils.isNotEmpty(conversationMessages) && conversationMessages.size()>messageQuery.getPageSize()){
            conversationMessages.remove(messageQuery.getPageSize());
            hisChatMessageVo.setHasMore(true);
        }
        hisChatMessageVo.setMessages(conversationMessages);
        return ResultBean.success(0, hisChatMessageVo);
    }

    @Override
    public List<ConversationMessage> queryMessage(MessageQueryDto messageQueryDto,
        AuthoredUser authoredUser) {
        // The ids are looked up only within the caller's user and tenant.
        return conversationMessageDao.queryMessage(messageQueryDto.getMessageIds(),authoredUser.getUserId(),authoredUser.getTenantId());
    }

}
