/*
 * Wraps a single statement string; the all-args constructor takes just that string.
 */
package com.drarenor.athena.athenadeployer.domain;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Data;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MyStatement {
    private String statement;
}
