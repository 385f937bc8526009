/*
 * Records one echo log entry in the agile_echo_info_log MongoDB collection, tying a message to its
 * app and to front-end and back-end identifiers along with its text and timestamps. Lombok
 * supplies constructors, a builder and accessors.
 */
package com.drarenor.athena.agiledataecho.mongodb.domain;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
@Document("agile_echo_info_log")
public class EchoInfoMongoData {
    @Id
    private String id;

    private String appCode;

    private String appName;

    /**
     * Primitive, so a builder call that never sets it yields 0 rather than null.
     */
    private long messageId;

    private String pixBackendId;

    private String pixFrontId;

    private String description;

    private String content;

    private String extend;

    private String informationType;

    private Date createTime;

    /**
     * Uses LocalDateTime while createTime uses Date, so the two are converted differently when
     * mapped.
     */
    private LocalDateTime updateTime;

    /**
     * Each entry is a free-form map from key to value, kept as an embedded document.
     */
    private List<Map<String, Object>> selectMultiple;

    private String dataTipMessage;

    private List<Map<String, Object>> stepAnalysis;
}
