/*
 * Mongo log entry for one answer-stream event: the request, trace and session ids, the event's id,
 * name and type, its data as a map, the event's own time and the time it was logged.
 */
package com.drarenor.athena.ania.mongo.domain;

import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@Builder
@AllArgsConstructor
@Document("ania_event_answer_data_log")
public class EventAnswerDataLog {

    @Id
    private String id;

    private String requestId;

    private String traceId;

    private String sessionId;

    private String eventId;

    private String event;

    private String type;

    private Map data;

    private Long eventTime;

    private Long createTime;
}
