/*
 * Builds audit records for two kinds of events: a fusion-assistant publish, always stored as
 * successful, and an SKC skill publication stored with the caller's result. Both take createTime
 * from the clock when built; the SKC record carries no event id.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.helper.dto.skc.SkcSkillPublishDto;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

/**
 * Record of a publish event of fusion assistants, or of a publication to SKC and its result.
 */
@Data
@Document("fusion_assistant_event_record")
public class FusionAssistantEventRecord {

    @Id
    private String id;

    private String eventId;

    private String eventType;

    private Object event;

    private Boolean success;

    private Date createTime;

    public static FusionAssistantEventRecord publish(FusionAssistantPublishDto dto) {
        FusionAssistantEventRecord record = new FusionAssistantEventRecord();
        record.setEventId(dto.getEventId());
        record.setEventType(dto.getEventType());
        record.setEvent(dto.getEvent());
        // Success is fixed at true here; the event is stored as received.
        record.setSuccess(true);
        record.setCreateTime(new Date());
        return record;
    }

    public static FusionAssistantEventRecord skcPublish(SkcSkillPublishDto dto, Boolean result) {
        FusionAssistantEventRecord record = new FusionAssistantEventRecord();
        record.setEventType("skc.publish");
        // Round-trips the dto through JSON text, so the stored event is a plain JSONObject rather
        // than the dto type.
        record.setEvent(JSON.parseObject(JSON.toJSONString(dto), JSONObject.class));
        // result is stored as given, null included.
        record.setSuccess(result);
        record.setCreateTime(new Date());
        return record;
    }
}
