/*
 * Loads the signed-in user's stored knowledge-assistant answers by id and converts each into an
 * AnswerMessageVo. getMessagesByIds takes the id list from the request map and scopes the query to
 * the current user from AppAuthContextHolder. It then maps each record through
 * coverAnswerMessageVo. The converter copies the stored fields and adds referenced attachments
 * only when the account config switch is on. When the stored record lacks content or head info, it
 * rebuilds them from the raw message text, cards and function list.
 */
package com.drarenor.athena.ania.knowledge;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.configuration.KnowledgeAccountConfig;
import com.drarenor.athena.ania.dto.AnswerMessageVo;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.repository.AsaKnowledgeMessageDao;
import com.drarenor.athena.ania.util.EventMessageUtils;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class KnowledgeAssistantService {

    @Resource
    private AsaKnowledgeMessageDao asaKnowledgeMessageDao;

    @Resource
    private KnowledgeAccountConfig knowledgeAccountConfig;

    public List<AnswerMessageVo> getMessagesByIds(Map<String, List<String>> msgIds) {
        // Only the "msgIds" entry of the map is read, and other keys are ignored.
        List<String> stringList = msgIds.get("msgIds");
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // The query also filters by the current user's id, so ids that belong to other users match
        // nothing.
        List<AsaKnowledgeMessage> asaKnowledgeMessages = asaKnowledgeMessageDao.findByUserIdAndIdIn(authoredUser.getUserId(), stringList);
        if (CollectionUtils.isNotEmpty(asaKnowledgeMessages)) {
            // The attachment switch is read from config for each record, so all results follow the
            // current setting.
            return asaKnowledgeMessages.stream().map((asaKnowledgeMessage) ->
                    coverAnswerMessageVo(asaKnowledgeMessage, knowledgeAccountConfig.isReferencedAttachmentSwitch())).collect(Collectors.toList());
        } else {
            // When nothing matches, the caller gets an empty list rather than null.
            return Collections.emptyList();
        }
    }


    /**
     * Returns null for a null record, and otherwise returns a view whose content and head info are
     * never left null by this method.
     */
    public AnswerMessageVo coverAnswerMessageVo(AsaKnowledgeMessage answerMessage, boolean referencedAttachmentSwitch) {
        if(Objects.isNull(answerMessage)){
            return null;
        }
        AnswerMessageVo message = AnswerMessageVo.builder()
                .id(answerMessage.getId())
                .msg(answerMessage.getMsg())
                .msgId(answerMessage.getMsgId())
                .assistantCode(answerMessage.getAssistantCode())
                .canceled(answerMessage.getCanceled())
                .functionList(answerMessage.getFunctionList())
                .cardList(answerMessage.getCardList())
                .content(answerMessage.getContent())
                .headInfo(answerMessage.getHeadInfo())
                .build();
        // With the switch off, the view's referenced attachments stay at whatever the builder
        // left, so stored attachments are hidden.
        if (referencedAttachmentSwitch) {
            message.setReferencedAttachments(answerMessage.getReferencedAttachments());
        }
        // When a record has no stored content, its content is rebuilt from the answer text
        // followed by the cards, in that order.
        if(Objects.isNull(message.getContent())){
            List<EventData.EventMessage> answerMessages = new ArrayList<>();
            // Blank or null text adds no text entry, so a record with neither text nor cards gets
            // content built from an empty list.
            if(StrUtil.isNotBlank(answerMessage.getMsg())){
                answerMessages.add(new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), answerMessage.getMsg()));
            }
            if(CollUtil.isNotEmpty(answerMessage.getCardList())){
                answerMessages.addAll(answerMessage.getCardList());
            }
            message.setContent(EventMessageUtils.buildAnswerContent(answerMessages));
        }
        // Head info is derived from the function list only when the record has none stored.
        if(Objects.isNull(message.getHeadInfo())){
            message.setHeadInfo(EventMessageUtils.buildHeadInfoContent(answerMessage.getFunctionList()));
        }
        return message;
    }


}
