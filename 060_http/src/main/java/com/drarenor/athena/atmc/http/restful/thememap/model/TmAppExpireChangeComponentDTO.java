/*
 * Carries an application expiry-change event for a tenant, with lists of affected component codes
 * by kind. Its string form joins these values with hyphens.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;

@Data
public class TmAppExpireChangeComponentDTO {
    private String tenantId;
    private String eventType;
    private String appCode;
    private List<String> component;
    /**
     * These four lists are bound from capitalised JSON keys, or from the lower-camel keys knowledgegraph answers.
     */
    @JsonProperty("Project")
    @JsonAlias("project")
    private List<String> project;
    @JsonProperty("Task")
    @JsonAlias("task")
    private List<String> task;
    @JsonProperty("BaseDataEntry")
    @JsonAlias("baseDataEntry")
    private List<String> baseDataEntry;
    @JsonProperty("Report")
    @JsonAlias("report")
    private List<String> report;

    @Override
    public String toString() {
        // Tenant t1, app A, event E, project [p1] and the other lists null give
        // "t1-A-E-Project[p1]-Task[]-BaseDataEntry[]-Report[]". Null and empty lists print alike,
        // and the component list is left out.
        return  tenantId + "-" + appCode + "-"
                + eventType + "-Project"+ (CollectionUtils.isNotEmpty(project) ? project.toString():"[]")
                + "-Task"+ (CollectionUtils.isNotEmpty(task)? task.toString():"[]")
                + "-BaseDataEntry"+ (CollectionUtils.isNotEmpty(baseDataEntry)? baseDataEntry.toString() : "[]")
                + "-Report"+ (CollectionUtils.isNotEmpty(report)? report.toString():"[]");
    }
}
