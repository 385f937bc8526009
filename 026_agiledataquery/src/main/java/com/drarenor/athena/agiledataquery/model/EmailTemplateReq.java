/*
 * Carries an email template request as a Lombok @Data bean, with generated getters, setters,
 * equals, hashCode and toString.
 */
package com.drarenor.athena.agiledataquery.model;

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
     * type and state are primitive ints, so they read 0 when never set, while the other fields
     * stay null.
     */
    private int type;

    private int state;

    private String updateBy;

    private String updateTime;

    private String previewId;

    private List<String> receiveStaff;

    private String langName;
}
