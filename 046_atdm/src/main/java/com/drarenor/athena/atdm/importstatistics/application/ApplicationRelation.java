/*
 * Lombok generates getters, setters, equals and hashCode over all three string fields.
 */
package com.drarenor.athena.atdm.importstatistics.application;

import lombok.Data;

/**
 * 组件(type+code)与所属应用的关系
 */
@Data
public class ApplicationRelation {

    private String type;

    private String code;

    private String application;
}
