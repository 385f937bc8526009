/*
 * Answers a user's text message with a large-model reply and pushes the reply back through
 * MessageHelper. The text comes from the message body. The user's language, read from IAM, picks
 * the _TW or the default multi-dialogue prompt, and the text fills the #{userPrompt} placeholder.
 * The reply swaps the sender and receiver of the original message and carries the original server
 * message id and the tenant. File sync is a direct pass-through to ChatFileHelper.
 */
package com.drarenor.athena.ania.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.ChatGptPromptEnum;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.dto.TextMsg;
import com.drarenor.athena.ania.dto.chatgpt.ChatGptRequest;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.helper.ChatFileHelper;
import com.drarenor.athena.ania.helper.ChatGptHelper;
import com.drarenor.athena.ania.helper.IamHelper;
import com.drarenor.athena.ania.helper.MessageHelper;
import com.drarenor.athena.ania.service.IGptService;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A text that a user writes to the customer-service account is answered by the large model, in the
 * user's language, from that account; files of DMC are registered with the knowledge service.
 */
@Service
public class GptServiceImpl implements IGptService {

    @Autowired
    private ChatGptHelper chatGptHelper;

    @Autowired
    private MessageHelper messageHelper;

    @Autowired
    private IamHelper iamHelper;

    @Autowired
    private ChatFileHelper chatFileHelper;

    @Override
    public void dialogueToGpt(ImMessageLog imMessageLog) {
        String text = imMessageLog.getMsgBody() == null ? null : imMessageLog.getMsgBody().getString("text");
        // A missing body or a blank text gets no answer, and no model call is made.
        if (StringUtils.isBlank(text)) {
            return;
        }
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        String language = iamHelper.getAthenaUserLanguage(user.getToken(), user.getUserId());
        ChatGptRequest request = ChatGptRequest.builder()
                .prompt(LocalsEnum.isTw(language) ? ChatGptPromptEnum.MULTI_DIALOGUE_TW : ChatGptPromptEnum.MULTI_DIALOGUE)
                .userParam(Collections.singletonList(new BasicNameValuePair("#{userPrompt}", text)))
                .build();
        String answer = chatGptHelper.commonRequestGpt(request, user.getToken());
        // A blank model answer sends nothing back.
        if (StringUtils.isBlank(answer)) {
            return;
        }
        String skillType = imMessageLog.getMsgExt() == null ? null : imMessageLog.getMsgExt().getString("skillType");
        TextMsg reply = new TextMsg(answer, skillType);
        // The reply goes from the account that received the message to the one that sent it.
        reply.setFrom(imMessageLog.getToAccount());
        reply.setTo(imMessageLog.getFromAccount());
        // replyMsgId ties the reply to the message it answers; routerKey carries the signed-in
        // user's tenant id.
        reply.setExt(new JSONObject().fluentPut("replyMsgId", imMessageLog.getMsgidServer()).fluentPut("routerKey", user.getTenantId()));
        messageHelper.pushTextMessage(reply);
    }

    @Override
    public void syncFileInfoToChatFile(String dmcId, AuthoredUser authoredUser) {
        chatFileHelper.syncFileInfoToChatFile(authoredUser, dmcId);
    }
}
