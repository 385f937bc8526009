/*
 * Bundles a request's tenant, action, requestor, time and locale with untyped data, query-schema
 * and eoc maps plus a scene object.
 */
package com.drarenor.athena.show.domain.queryDefine;

import com.drarenor.athena.show.domain.agileDataDTO.SceneDTO;
import lombok.Data;

import java.util.Map;

@Data
public class ADEScencDTO {
    private String tenantId;
    private String actionId;
    private Map<String, Object> eocMap;
    private String requestor;
    /**
     * The request time is kept as a plain string, so this class enforces no date format.
     */
    private String requestTime;
    private String locale;
    private Map<String, Object> data;
    private Map<String, Object> querySchema;
    private SceneDTO scenc;
}
