/*
 * Relation record with application, app name and app code, plus type, source, code and version
 * strings.
 */
package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class AppRelation2 {

    private String application;

    private String appName;

    private String appCode;

    private String type;

    private String source;

    private String code;

    private String version;
}
