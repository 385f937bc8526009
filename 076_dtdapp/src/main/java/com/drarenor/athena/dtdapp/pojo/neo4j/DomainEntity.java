/*
 * Lombok data holder whose only field is a Long id.
 */
package com.drarenor.athena.dtdapp.pojo.neo4j;

import lombok.Data;

@Data
public class DomainEntity {
    private Long id;
}
