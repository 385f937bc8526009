/*
 * Holds a label's alias name, its defaultEffective text and a style object that has no fields.
 */
package com.drarenor.athena.atmc.backlog.service;

import lombok.Data;

/**
 * Label
 */
@Data
public class Label {
    private String aliasName;
    private String defaultEffective;
    private Style style;

    @Data
    public static class Style {
    }
}
