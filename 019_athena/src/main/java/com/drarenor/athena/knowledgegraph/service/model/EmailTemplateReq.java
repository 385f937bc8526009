/*
 * Mutable Lombok bean that carries email template fields, with the name and description held as
 * fastjson objects.
 */
package com.drarenor.athena.knowledgegraph.service.model;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class EmailTemplateReq {

    private Long emailId;

    private String tenantId;

    private String appCode;

    private List<Map<String,String>> activityList;

    private JSONObject emailName;

    private JSONObject description;

    /**
     * Type and state are primitive ints, so they read as 0 when unset rather than null.
     */
    private int type;

    private int state;

    private String updateBy;

    private String updateTime;

    private String previewId;

    private List<String> receiveStaff;

    private String langName;

}
