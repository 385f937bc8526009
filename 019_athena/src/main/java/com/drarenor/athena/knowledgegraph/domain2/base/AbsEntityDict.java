/*
 * Dictionary entry for an entity: category, key, tenant, product, Integer status and an untyped
 * abstraction.
 */
package com.drarenor.athena.knowledgegraph.domain2.base;

import lombok.Data;

@Data
public class AbsEntityDict {

    private String category;

    private String key;

    private String tenant;

    private String product;

    private Integer status;

    private Object abstraction;
}
