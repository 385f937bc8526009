/*
 * Mutable tag record with id, category, code, name and value, plus an interpreter service name, a
 * UI bot code and an extended info map.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

import java.util.Map;

@Data
public class ThemeMapTag {

    private String id;

    private String category;

    private String code;

    private String name;

    private String value;

    private String interpreterServiceName;

    private String uiBotCode;

    private Map<String, Object> extendedInfo;
}
