/*
 * Tag definition with code, name, category and free-form extended info.
 */
package com.drarenor.athena.atdm.action.dto.uibot;

import lombok.Data;

import java.util.Map;

@Data
public class TagDefinition {

    private String code;

    private String name;

    private String category;

    private Map<String, Object> extendedInfo;
}
