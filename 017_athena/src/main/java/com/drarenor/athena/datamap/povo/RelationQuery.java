/*
 * Query input naming a tenant, an object type and object codes.
 */
package com.drarenor.athena.datamap.povo;

import java.util.List;

import lombok.Data;

@Data
public class RelationQuery {

    private String tenantId;

    private String objectType;

    private List<String> objectCodes;

}
