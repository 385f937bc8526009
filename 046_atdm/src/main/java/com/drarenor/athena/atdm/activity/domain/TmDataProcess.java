/*
 * Lombok-backed data holder for one processor entry; paras is an untyped Object that accepts any
 * value.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

import java.util.List;

@Data
public class TmDataProcess {

    private String type;

    private String serviceName;

    private String applyTo;

    private List<String> dataSourceNames;

    private Object paras;

    private String activePoint;
}
