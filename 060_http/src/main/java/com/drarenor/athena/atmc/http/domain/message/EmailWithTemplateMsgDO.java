/*
 * Email request naming a template and its contacts, with a JSON message body and files referenced
 * by id within a bucket.
 */
package com.drarenor.athena.atmc.http.domain.message;

import lombok.Data;
import net.sf.json.JSONObject;

import java.util.List;

/**
 * EmailWithTemplateMsgDO
 */
@Data
public class EmailWithTemplateMsgDO {
    private String dmcBucket;
    private List<String> fileIds;
    private JSONObject message;
    private String templateId;
    private String contacts;
}
