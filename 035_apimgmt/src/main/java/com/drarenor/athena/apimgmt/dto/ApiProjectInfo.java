/*
 * Serializable holder of a project name, a has-versions flag and version names, with
 * Lombok-generated accessors.
 */
package com.drarenor.athena.apimgmt.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ApiProjectInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String projectName;
    private boolean hasVersions;
    private List<String> projectVersionNameList;
}
