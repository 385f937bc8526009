/*
 * Carries one field's name, type and description text; Lombok generates the accessors.
 */
package com.drarenor.athena.dto.application;

import lombok.Data;

/**
 * 字段说明
 */
@Data
public class FieldDescriptionDto {

    private String name;

    private String type;

    private String description;
}
