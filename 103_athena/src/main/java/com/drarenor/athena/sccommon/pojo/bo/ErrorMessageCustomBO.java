package com.drarenor.athena.sccommon.pojo.bo;

import lombok.Data;

/**
 * Service-composer part of an alert message.
 */
@Data
public class ErrorMessageCustomBO {

    private String appCode;

    private String templateId;

    /**
     * Same field names as wid and rid in WorkFlowModel.
     */
    private String wid;

    private String rid;
}
