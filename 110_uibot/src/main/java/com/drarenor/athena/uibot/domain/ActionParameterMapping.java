/*
 * Plain Lombok data holder for three strings: name, type and value.
 */
package com.drarenor.athena.uibot.domain;

import lombok.Data;

@Data
public class ActionParameterMapping {
    private String name;
    private String type;
    private String value;
}
