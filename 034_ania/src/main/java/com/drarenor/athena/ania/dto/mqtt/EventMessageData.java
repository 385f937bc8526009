/*
 * A generic envelope for events pushed over MQTT. The caller chooses the content type, and build
 * fills everything except the event id.
 */
package com.drarenor.athena.ania.dto.mqtt;

import com.drarenor.athena.ania.common.enums.notice.MessageAction;
import com.drarenor.athena.ania.common.enums.notice.MessageCategory;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An event pushed over MQTT to a tenant's user: category, action and content.
 */
@Data
@NoArgsConstructor
public class EventMessageData<T> {

    private String eventId;

    private MessageCategory messageCategory;

    private MessageAction actionEnum;

    private String tenantId;

    private String userId;

    private T content;

    /**
     * Sets the category, action, tenant, user and content in one call. eventId is not set here and
     * stays null unless a caller sets it afterwards. Example: build(category, action, "t1", "u1",
     * payload) returns an envelope with tenantId "t1" and a null eventId.
     */
    public static <T> EventMessageData<T> build(MessageCategory messageCategory, MessageAction actionEnum, String tenantId,
                                                String userId, T content) {
        EventMessageData<T> data = new EventMessageData<>();
        data.setMessageCategory(messageCategory);
        data.setActionEnum(actionEnum);
        data.setTenantId(tenantId);
        data.setUserId(userId);
        data.setContent(content);
        return data;
    }
}
