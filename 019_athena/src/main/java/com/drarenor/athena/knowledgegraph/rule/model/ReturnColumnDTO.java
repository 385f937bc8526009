/*
 * Pairs a column name with an untyped alias.
 */
package com.drarenor.athena.knowledgegraph.rule.model;

import lombok.Data;

@Data
public class ReturnColumnDTO {

    private Object alias;

    private String name;
}
