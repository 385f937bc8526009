/*
 * Lombok holder for one deploy message. Only code and name are typed as String; the other fields
 * are untyped Objects.
 */
package com.drarenor.athena.knowledgegraph.vo;

import lombok.Data;

@Data
public class DeployMessageVO {

    private Object deployNote;

    private Object infoLevel;

    private String code;

    private Object updateTime;

    private Object details;

    private Object status;

    private String name;

    private Object sequence;

    private Object mongoId;

    private Object tenantId;

    private Object title;
}
