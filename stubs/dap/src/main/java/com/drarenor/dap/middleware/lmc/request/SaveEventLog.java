// A stand-in for the platform's DAP framework: one event log sent to LMC.
package com.drarenor.dap.middleware.lmc.request;

import java.util.Map;

import lombok.Data;

@Data
public class SaveEventLog {

    private String appId;
    private String eventId;
    private String eventName;
    private Integer eventType;
    private String tenantId;
    private String tenantName;
    private String sysId;
    private String sysName;
    private String method;
    private String requestType;
    private String userId;
    private String userName;
    private String ip;
    private String eventSource;
    private String requestUrl;
    private String requestParam;
    private Map<String, Object> content;
    private String jsonResult;
    private Integer status;
    private String errorMsg;
}
