/*
 * Bundles an action service description with a sync flag, business unit map, raw body text,
 * headers and extra parameters; Lombok generates accessors.
 */
package com.drarenor.athena.atmc.report.entity;

import com.drarenor.athena.atmc.domain.ActionServiceInfo;
import lombok.Data;

import java.util.Map;

@Data
public class ConditionCacheDataDTO {

    private ActionServiceInfo actionServiceInfo;

    private Boolean sync;

    private Map<String,String> businessUnit;

    private String body;

    private Map<String,String> headers;
    private Map extendParas;

}
