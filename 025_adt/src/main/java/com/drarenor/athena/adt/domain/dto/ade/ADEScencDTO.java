/*
 * A serializable scene request. It carries the tenant, requestor and locale, the SceneDTO scope, a
 * target with its dimension, EOC maps, params and product-line info.
 */
package com.drarenor.athena.adt.domain.dto.ade;

import com.drarenor.athena.adt.domain.dto.agileReport.SceneDTO;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ADEScencDTO implements Serializable {

    private String tenantId;

    private String requestor;

    private String requestPersonName;

    private String requestTime;

    private String locale;

    private SceneDTO scene;

    private String templateCode;

    private String target;

    /**
     * Typed Object, so any JSON shape passes through; dimensionCnt is a separate field and is not
     * derived from this one here.
     */
    private Object dimension;

    private Integer dimensionCnt;

    private List<Map<String, Object>> eocMaps;

    private Map<String, Object> param;

    private String question;

    private String messageId;

    private String method;

    private List<Map<String, Object>> productLineInfo;

    private String productVersion;

    /**
     * Boxed Boolean, so it stays null when the caller never sets it, unlike a primitive flag.
     */
    private Boolean saveTransResult;
}
