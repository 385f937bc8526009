/*
 * Data holder for one collection record; Lombok generates its accessors, equals, hashCode and
 * toString, and chained setters return the same instance.
 */
package com.drarenor.athena.athena_deployer_service.domain.application;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CollectionDomain {
    private Long id ;

    private String collection ;

    private String primaryKey ;

    private String applicationKey ;

    private Integer abandon ;

    private String databaseName ;

    private String classPackage ;

    private String application ;

}
