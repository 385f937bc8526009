/*
 * The request sent for question recognition. builderSchemaReq fills the identity, locale,
 * question, message id, session id and msgExt from a message event. The remaining fields, such as
 * metric and dataset id lists, probe, multiDialogue, app code, section and conversation ids, are
 * left for callers to set afterwards.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 问题识别(querySchema)请求
 */
@Data
public class QuerySchemaReqDTO implements Serializable {

    private String tenantId;

    private String userId;

    private String userName;

    private String locale;

    private String question;

    private String messageId;

    private String sessionId;

    private Map<String, Object> msgExt;

    private List<String> metricIdList;

    private String combinationMsg;

    private String productVersion;

    private List<String> datasetIdList;

    /**
     * probe and multiDialogue are boxed Booleans, so they stay null unless a caller sets them.
     */
    private Boolean probe;

    private Boolean multiDialogue;

    private String appCode;

    private String messageId4Ania;

    private String sectionId;

    private String conversationId;

    private String appVersion;

    /**
     * Each call builds a fresh request; none of the ids beyond those read from the event are
     * filled.
     */
    public static QuerySchemaReqDTO builderSchemaReq(AthenaMessageEvent event) {
        QuerySchemaReqDTO req = new QuerySchemaReqDTO();
        // A null user leaves tenantId, userId and userName null instead of failing, and the rest
        // is still copied.
        if (event.getUser() != null) {
            req.setTenantId(event.getUser().getTenantId());
            req.setUserId(event.getUser().getUserId());
            req.setUserName(event.getUser().getUserName());
        }
        req.setLocale(event.getLang());
        req.setQuestion(event.getQuestion());
        // The numeric serial number becomes its decimal text; for example 1024 becomes "1024".
        req.setMessageId(String.valueOf(event.getGenerateSerialNo()));
        req.setSessionId(event.getSessionId());
        req.setMsgExt(event.getMsgExt());
        return req;
    }
}
