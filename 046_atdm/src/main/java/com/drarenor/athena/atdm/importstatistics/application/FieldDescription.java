/*
 * Recursive field schema whose name, type, description and required flag can carry a nested list
 * of child fields, to any depth.
 */
package com.drarenor.athena.atdm.importstatistics.application;

import lombok.Data;

import java.util.List;

@Data
public class FieldDescription {

    private String name;

    private String type;

    private String description;

    private Boolean required;

    private List<FieldDescription> fields;
}
