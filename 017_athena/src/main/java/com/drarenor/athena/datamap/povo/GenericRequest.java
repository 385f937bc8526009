/*
 * Lombok holder for a generic request: type, module, code, tenant id and two untyped values.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

@Data
public class GenericRequest {

    private String type;

    private String module;

    private Object batch;

    private String code;

    private Object applicationAsAppCodeWhenNull;

    private String tenantId;
}
