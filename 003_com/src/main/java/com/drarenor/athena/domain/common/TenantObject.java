/*
 * Adds id, name, description, application, namespace, source and edit info, untyped eoc data and
 * nested-map multilingual text to HierarchicalEntity; equality covers every inherited field too.
 */
package com.drarenor.athena.domain.common;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TenantObject extends HierarchicalEntity {

    private String id;

    private String name;

    private String description;

    private String application;

    private String athena_namespace;

    private Map<String, Object> eocInfo;

    private Map<String, Map<String, String>> lang;

    private String sourceId;

    private Boolean userEdit;

    private Long objUpdateTime;
}
