/*
 * Message record tied to a user id and a tenant id. It holds source, type, subtype and category
 * labels, a title, content given both as a map and as a JSON string, send, start and end times,
 * and a file id with its bucket. The boxed Boolean and Integer fields stay null when not set.
 */
package com.drarenor.athena.atmc.http.domain.message;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import lombok.Data;
import net.sf.json.JSONObject;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * MessageDO
 */
@Data
public class MessageDO {
    private String langName;
    private Map<String,Object> content;
    private String userId;
    private String tenantId;
    private String source;
    private String type;
    private String subType;
    private String title;
    private LocalDateTime sendDate;
    private String jsonContent;
    private String gid;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private Boolean noticeMobileApp;
    private String fileId;
    private String dmcBucket;
    private String category;
    private String subTypeCategory;
    private String userName;
    private Integer state;
    private Integer importance;
}
