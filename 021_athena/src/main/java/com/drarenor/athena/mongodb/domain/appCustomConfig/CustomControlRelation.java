/*
 * A plain pair of an adpCode and a type, with Lombok accessors.
 */
package com.drarenor.athena.mongodb.domain.appCustomConfig;

import lombok.Data;

@Data
public class CustomControlRelation {

    private String adpCode;
    private String type;
}
