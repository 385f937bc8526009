/*
 * Holds a user's feedback report on an answer message: feedback type and detail types, free-text
 * detail, user and tenant identity, modification time and assistant id. The static map method
 * builds one from a MessageFeedbackPushException by copying matching fields.
 */
package com.drarenor.athena.ania.helper.dto.fusion;

import com.drarenor.athena.ania.mongo.domain.MessageFeedbackPushException;

import java.util.List;

import lombok.Data;

/**
 * 封装用户举报相关参数
 */
@Data
public class UserReportDto {
    private String answerMessageId;

    private Integer feedbackType;

    private List<Integer> feedbackDetailTypes;

    private String feedbackDetailContent;

    private String userId;

    private String userName;

    private String tenantId;

    private String tenantName;

    private Long tenantSid;

    private Long modifyTime;

    private String assistantId;

    /**
     * Returns a new instance on each call. A null argument throws NullPointerException at the
     * first getter. feedbackType and assistantId are not copied and remain null in the result.
     */
    public static UserReportDto map(MessageFeedbackPushException messageFeedbackPushException) {
        UserReportDto userReportDto = new UserReportDto();
        userReportDto.setAnswerMessageId(messageFeedbackPushException.getAnswerMessageId());
        userReportDto.setUserId(messageFeedbackPushException.getUserId());
        userReportDto.setUserName(messageFeedbackPushException.getUserName());
        userReportDto.setTenantId(messageFeedbackPushException.getTenantId());
        userReportDto.setTenantName(messageFeedbackPushException.getTenantName());
        userReportDto.setTenantSid(messageFeedbackPushException.getTenantSid());
        userReportDto.setFeedbackDetailTypes(messageFeedbackPushException.getFeedbackDetailTypes());
        userReportDto.setFeedbackDetailContent(messageFeedbackPushException.getFeedbackDetailContent());
        userReportDto.setModifyTime(messageFeedbackPushException.getModifyTime());
        return userReportDto;
    }
}
