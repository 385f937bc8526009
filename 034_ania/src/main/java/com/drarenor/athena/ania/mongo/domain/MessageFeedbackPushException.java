/*
 * Stores a user's like/dislike feedback on an answer message as a document in the
 * message_feedback_push_exception MongoDB collection. Each document also carries the user, tenant
 * and assistant the feedback belongs to, plus a retry count. The static map method builds one from
 * a UserReportDto by copying its fields one for one. Lombok supplies the accessors, both
 * constructors and a builder.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.drarenor.athena.ania.helper.dto.fusion.UserReportDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@Document("message_feedback_push_exception")
public class MessageFeedbackPushException {

    /**
     * map leaves this null, so the id is assigned when the document is first saved.
     */
    @Id
    private String id;

    /**
     * 回答的消息的ID
     */
    private String answerMessageId;
    /**
     * 赞踩类型
     */
    private Integer feedbackType;
    /**
     * 赞踩详细类型
     */
    private List<Integer> feedbackDetailTypes;
    /**
     * 赞踩详细内容
     */
    private String feedbackDetailContent;

    private Long modifyTime;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 用户名称
     */
    private String userName;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 租户名称
     */
    private String tenantName;

    /**
     * 租户数字ID
     */
    private Long tenantSid;
    /**
     * 重试次数
     */
    private Integer retryCount = 0;
    /**
     * 助理id
     */
    private String assistantId;

    /**
     * Dereferences userReportDto at once, so a null argument throws NullPointerException. The id
     * is not set, and retryCount keeps the 0 its initializer gives through the no-arg constructor.
     */
    public static MessageFeedbackPushException map(UserReportDto userReportDto) {
        MessageFeedbackPushException messageFeedbackPushException = new MessageFeedbackPushException();
        messageFeedbackPushException.setAnswerMessageId(userReportDto.getAnswerMessageId());
        messageFeedbackPushException.setFeedbackType(userReportDto.getFeedbackType());
        messageFeedbackPushException.setFeedbackDetailTypes(userReportDto.getFeedbackDetailTypes());
        messageFeedbackPushException.setFeedbackDetailContent(userReportDto.getFeedbackDetailContent());
        messageFeedbackPushException.setUserId(userReportDto.getUserId());
        messageFeedbackPushException.setUserName(userReportDto.getUserName());
        messageFeedbackPushException.setTenantId(userReportDto.getTenantId());
        messageFeedbackPushException.setTenantName(userReportDto.getTenantName());
        messageFeedbackPushException.setTenantSid(userReportDto.getTenantSid());
        // Takes the report's own modifyTime as it is rather than stamping the current time.
        messageFeedbackPushException.setModifyTime(userReportDto.getModifyTime());
        messageFeedbackPushException.setAssistantId(userReportDto.getAssistantId());
        return messageFeedbackPushException;
    }
}
