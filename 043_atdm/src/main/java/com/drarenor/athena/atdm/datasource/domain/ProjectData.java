/*
 * Data holder pairing a project code with a map of data.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

import java.util.Map;

@Data
public class ProjectData {

    private String projectCode;

    private Map<String, Object> data;
}
