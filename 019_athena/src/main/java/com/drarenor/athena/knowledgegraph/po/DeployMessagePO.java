/*
 * A Lombok data holder for a deploy message: code, title, name and tenantId are strings, status an
 * Integer, and the rest untyped Object values.
 */
package com.drarenor.athena.knowledgegraph.po;

import lombok.Data;

@Data
public class DeployMessagePO {

    private String code;

    private Object details;

    private String title;

    private Object infoLevel;

    private Object mongoId;

    private String name;

    private Object updateTime;

    private String tenantId;

    private Object sequence;

    private Integer status;

    private Object deployNote;
}
