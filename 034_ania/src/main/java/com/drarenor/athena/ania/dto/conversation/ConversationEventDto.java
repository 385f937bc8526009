/*
 * Request body for a feedback event on one message of a conversation. Bean validation requires the
 * three string fields to be non-blank and the detail map to be non-null. check() then enforces
 * what the annotations cannot express: a non-empty map that carries a feedbackType.
 */
package com.drarenor.athena.ania.dto.conversation;

import cn.hutool.core.lang.Assert;

import com.drarenor.athena.ania.common.ServiceException;

import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ConversationEventDto {
    @NotBlank(message = "conversationId不能为空")
    private String conversationId;
    @NotBlank(message = "messageId不能为空")
    private String messageId;
    @NotBlank(message = "action不能为空")
    private String action;
    @NotNull(message = "feedbackDetail不能为空")
    private Map<String, Object> feedbackDetail;

    public void check() {
        // @NotNull lets an empty map through, so emptiness is rejected here; both failures raise
        // ServiceException rather than a validation error.
        if (null == feedbackDetail || feedbackDetail.isEmpty()) {
            throw new ServiceException("feedbackDetail不能为空");
        }
        // A feedbackType key mapped to null fails the same way as a missing key.
        Object feedbackType = feedbackDetail.get("feedbackType");
        Assert.notNull(feedbackType, () -> new ServiceException("feedbackDetail.feedbackType不能为空"));
    }
}
