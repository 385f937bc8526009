/*
 * Serializable holder for a page's UI definition. Each section is a loosely typed list, so
 * whatever JSON shape is stored maps without a fixed schema, and Lombok supplies the accessors.
 */
package com.drarenor.athena.base.sdk.dsl.infrastructure.meta;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class PageUIElement implements Serializable {

    private static final long serialVersionUID = -7138474181616270019L;

    private List<Object> layout;

    private List<Object> operations;

    private List<Object> submitActions;

    private List<Map<String, Object>> hooks;

    private List<Map<String, Object>> rules;

    private List<Object> gridSettings;

}
