/*
 * Builds calendar team notifications and sends them through SendMessageService. The sender is the
 * user in AppAuthContextHolder, so a user must be set there before a call, and its tenant goes on
 * both the message and the batch. One message is built per call and sent as a single batch to
 * every listed recipient.
 */
package com.drarenor.athena.atmc.calendar.service.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CalendarMessageServiceImpl {

    @Autowired
    private SendMessageService sendMessageService;

    @Autowired
    private MessageUtils messageUtils;

    public void sendMemberJoinTeamMsg(String newTeamName, List<String> toAddMemberUserIdList) {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        MessageDO message = new MessageDO();
        message.setTenantId(user.getTenantId());
        // Fixed classification for team notices: setting type, other category and subcategory,
        // unimportant, and unread on arrival.
        message.setSource("athena");
        message.setType(TypeEnum.SETTING.getValue());
        message.setCategory(CategoryEnum.OTHER.name());
        message.setSubTypeCategory(SubTypeCategoryEnum.OTHER.name());
        message.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        message.setState(MsgStateEnum.UNREAD.getState());
        message.setSendDate(LocalDateTime.now());
        message.setTitle(newTeamName);
        // The content repeats the team name as title and adds the localized body from the
        // "calendar.team.member.join" key, filled with the acting user's name and then the team
        // name.
        Map<String, Object> content = new HashMap<>();
        content.put("title", newTeamName);
        content.put("msg", messageUtils.getMessageWithFormat("calendar.team.member.join", user.getUserName(), newTeamName));
        message.setContent(content);
        MessageBatchUserDTO batch = new MessageBatchUserDTO();
        batch.setTenantId(user.getTenantId());
        batch.setUserIdList(toAddMemberUserIdList);
        batch.setMessage(message);
        sendMessageService.saveNewMessageBatch(user, Collections.singletonList(batch));
    }

}
