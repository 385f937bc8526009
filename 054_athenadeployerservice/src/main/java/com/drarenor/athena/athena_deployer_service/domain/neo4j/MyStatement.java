/*
 * Wraps one statement string; it can be built empty or directly from the statement text.
 */
package com.drarenor.athena.athena_deployer_service.domain.neo4j;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MyStatement {

    private String statement;
}
