/*
 * Abstract base for chat components that stream answers as server-sent events, exposing its
 * injected services to subclasses through protected fields. It adds three helpers: turning a
 * failure into the text the user sees, stamping a conversation's update time, and marking a
 * question message as read.
 */
package com.drarenor.athena.ania.service.chat;

import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.configuration.RedisLock;
import com.drarenor.athena.ania.knowledge.intentflow.SseFlow;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.repository.ConversationDao;
import com.drarenor.athena.ania.service.conversation.ConversationIndexService;
import com.drarenor.athena.ania.service.conversation.ConversationMessageService;
import com.drarenor.athena.ania.service.conversation.ConversationService;
import com.drarenor.athena.ania.service.notice.NoticeService;
import com.drarenor.athena.ania.util.RedisUtils;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

@Slf4j
public abstract class BaseEmitterChatComponent {

    @Resource
    protected SseEventDataService sseEventDataService;
    @Resource
    protected MessageUtils messageUtils;
    @Resource
    protected ConversationDao conversationDao;
    protected Map<Integer, SseFlow> flowMap;
    @Resource
    protected NoticeService noticeService;

    @Resource
    protected RedisLock redisLock;

    @Resource
    protected ConversationIndexService conversationIndexService;

    @Resource
    protected ConversationService conversationService;

    @Resource
    protected ConversationMessageService conversationMessageService;

    /**
     * A BusinessException yields its description, and an IOException from a dropped client
     * connection yields a cancellation flag plus a termination reply. Anything else, including a
     * null Throwable, yields the generic assistant-error message. LocalsEnum.isCn on the request
     * language picks which of the two localized texts is returned.
     */
    protected String errorAnswer(SseEventParams sseEventParam, Throwable t) {
        String answer = null;
        if (Objects.nonNull(t)) {
            if (t instanceof BusinessException) {
                BusinessException businessException = (BusinessException) t;
                answer = businessException.getDescription();
            } else if (t instanceof IOException) {
                String message = t.getMessage();
                // Only these two connection-abort prefixes count as a client disconnect, and a
                // null message is guarded. Other IOExceptions fall through to the generic message.
                // For a disconnect, the conversation id is cached for five minutes under a key
                // built from a fixed prefix and the question message id.
                if (message != null && (message.startsWith("Broken pipe") || message.startsWith("你的主机中的软件中止了一个已建立的连接"))) {
                    //数字员工这边中断了连接，终止后续的助理调用
                    RedisUtils.cacheStrData("ANIA:ASSISTANT:CANCEL:CHAT:" + sseEventParam.getQuestionMessage().getMessageId(), sseEventParam.getQuestionMessage().getConversationId(), 5, TimeUnit.MINUTES);
                    // Returning here skips the empty-answer check below, so the termination text
                    // is never replaced by the generic error.
                    return LocalsEnum.isCn(sseEventParam.getLanguage()) ? "您已终止对话" : "您已終止對話";
                }
            }
        }
        // This also catches a BusinessException whose description is null or empty, so the user
        // never receives a blank answer.
        if (StringUtils.isEmpty(answer)) {
            answer = LocalsEnum.isCn(sseEventParam.getLanguage()) ? "抱歉，您请求访问的助理异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" : "抱歉，您請求訪問的助理异常，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
        }
        return answer;
    }

    /**
     * The timestamp comes from the caller rather than the clock, so the stored updateTime matches
     * whatever time the caller used for the message.
     */
    protected void updateConversationTime(String conversationId, long updateTime) {
        Query query = new Query();
        query.addCriteria(Criteria.where("conversationId").is(conversationId));
        conversationDao.update(query, new Update().set("updateTime", updateTime));
    }

    /**
     * The message's own index is passed, so the user's read position for the conversation moves up
     * to this question.
     */
    protected void readMessage(ConversationMessage questionMessage) {
        //设置已读取该对话消息
        conversationIndexService.updateConversationReadIndex(
                questionMessage.getUserId(),
                questionMessage.getConversationId(),
                questionMessage.getIndex());
    }
}
