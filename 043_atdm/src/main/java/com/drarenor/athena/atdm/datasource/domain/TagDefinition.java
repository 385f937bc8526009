/*
 * Describes a tag by category, code, name and description, with an interpreter service name, a UI
 * bot code, a customize flag, a free-form extended info map and attached ThemeMapTag entries.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class TagDefinition {

    private String category;

    private String code;

    private String name;

    private String description;

    private String interpreterServiceName;

    private String uiBotCode;

    private Boolean customize;

    private Map<String, Object> extendedInfo;

    private List<ThemeMapTag> tags;

    private ThemeMapTag themeMapTag;
}
