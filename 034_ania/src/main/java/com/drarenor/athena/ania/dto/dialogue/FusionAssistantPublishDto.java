/*
 * Carries one batch of external assistant events that all share one event type, with each element
 * a loose JSON object. Bean validation only guarantees a type, an id and a non-empty list; check()
 * then demands per-element fields that depend on the type. For the published type these are
 * userId, baseURL, version and assistantId; for the unpublish type they are userId and
 * assistantId. Any other type passes check() unchecked. The helpers read assistantId and userId
 * back out of the same elements.
 */
package com.drarenor.athena.ania.dto.dialogue;

import java.util.HashMap;
import java.util.Map;
import cn.hutool.core.lang.Assert;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ServiceException;
import com.drarenor.athena.ania.common.enums.PublicEventTypeEnum;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

/**
 * @Description: 同步外部事件消息体
 **/
@Data
public class FusionAssistantPublishDto {

    @NotBlank(message = "eventType不能为空")
    private String eventType;
    @NotBlank(message = "eventId不能为空")
    private String eventId;
    @NotNull(message = "event不能为空")
    @Size(min = 1, message = "event不能为空")
    private List<JSONObject> event;

    /**
     * Whether the assistants are also published to NNA (SKC) when the SKC channel is off.
     */
    private Boolean publishNna = false;

    /**
     * Dereferences event at once, so a null list throws NullPointerException; bean validation has
     * to reject it before this is called.
     */
    public void check() {
        for (int i = 0; i < this.event.size(); i++) {
            JSONObject assistant = this.event.get(i);
            // Checks stop at the first element and field that fail. A missing key reads as null,
            // which notBlank rejects like an empty or whitespace-only value.
            if (PublicEventTypeEnum.ASSISTANT_PUBLISHED.getType().equals(this.eventType)) {
                Assert.notBlank(assistant.getString("userId"), () -> new ServiceException("event.userId不能为空"));
                Assert.notBlank(assistant.getString("baseURL"), () -> new ServiceException("event.baseURL不能为空"));
                Assert.notBlank(assistant.getString("version"), () -> new ServiceException("event.version不能为空"));
                Assert.notBlank(assistant.getString("assistantId"), () -> new ServiceException("event.assistantId不能为空"));
            } else if (PublicEventTypeEnum.ASSISTANT_UNPUBLISH.getType().equals(this.eventType)) {
                Assert.notBlank(assistant.getString("userId"), () -> new ServiceException("event.userId不能为空"));
                Assert.notBlank(assistant.getString("assistantId"), () -> new ServiceException("event.assistantId不能为空"));
            }
        }
    }

    /**
     * assistantId -> userId of each event element; a later element of the same assistant wins.
     */
    public static Map<String, String> getAssistantIdAndUserIdMap(List<JSONObject> event) {
        Map<String, String> map = new HashMap<>();
        // An element without assistantId is stored under a null key, which HashMap accepts.
        event.forEach(assistant -> map.put(assistant.getString("assistantId"), assistant.getString("userId")));
        return map;
    }

    public List<String> getAssistantIds() {
        // Keeps list order and keeps duplicates; an element without assistantId contributes a null
        // entry.
        return this.event.stream().map(jsonObject -> jsonObject.getString("assistantId")).collect(Collectors.toList());
    }
}
