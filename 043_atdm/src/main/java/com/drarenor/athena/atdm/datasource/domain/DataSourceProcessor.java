/*
 * Serializable, mutable holder for one data-source request: its type, service, parameters, project
 * and backlog data, plus lists of backlog entries and DataUniformityDTO records. Every field
 * starts null and changes only through its setter. Lombok builds equals, hashCode and toString
 * from all ten fields, so changing any field of an instance already used as a hash key changes its
 * hash.
 */
package com.drarenor.athena.atdm.datasource.domain;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class DataSourceProcessor implements Serializable {

    private String type;
    private String serviceName;
    /**
     * Typed as Object, so serializing this bean works only if the runtime value is itself
     * Serializable, and equality relies on that value's own equals.
     */
    private Object paras;
    private TaskWithBacklogData taskWithBacklogData;
    private ProjectData projectData;

    /**
     * Setters store the caller's list reference and getters return that same list, so adding to a
     * returned list changes this bean.
     */
    private List<String> dataSourceNames;
    private String activePoint;
    private BusinessKeyMappingDTO mappingKeys;

    /**
     * Held separately from the single taskWithBacklogData above; nothing in this class keeps the
     * two consistent.
     */
    private List<TaskWithBacklogData> taskWithBacklogDataList;
    private List<DataUniformityDTO> abnormalBkList;

    //存在待办池中的数据
    private Boolean hasTaskData;

    public String getType() {
        return this.type;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public Object getParas() {
        return this.paras;
    }

    public TaskWithBacklogData getTaskWithBacklogData() {
        return this.taskWithBacklogData;
    }

    public ProjectData getProjectData() {
        return this.projectData;
    }

    public List<String> getDataSourceNames() {
        return this.dataSourceNames;
    }

    public String getActivePoint() {
        return this.activePoint;
    }

    public BusinessKeyMappingDTO getMappingKeys() {
        return this.mappingKeys;
    }

    public List<TaskWithBacklogData> getTaskWithBacklogDataList() {
        return this.taskWithBacklogDataList;
    }

    public List<DataUniformityDTO> getAbnormalBkList() {
        return this.abnormalBkList;
    }

    /**
     * Returns the wrapper as stored, which is null until setHasTaskData runs; unboxing that null
     * in a condition throws NullPointerException.
     */
    public Boolean getHasTaskData() {
        return this.hasTaskData;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setServiceName(final String serviceName) {
        this.serviceName = serviceName;
    }

    public void setParas(final Object paras) {
        this.paras = paras;
    }

    public void setTaskWithBacklogData(final TaskWithBacklogData taskWithBacklogData) {
        this.taskWithBacklogData = taskWithBacklogData;
    }

    public void setProjectData(final ProjectData projectData) {
        this.projectData = projectData;
    }

    public void setDataSourceNames(final List<String> dataSourceNames) {
        this.dataSourceNames = dataSourceNames;
    }

    public void setActivePoint(final String activePoint) {
        this.activePoint = activePoint;
    }

    public void setMappingKeys(final BusinessKeyMappingDTO mappingKeys) {
        this.mappingKeys = mappingKeys;
    }

    public void setTaskWithBacklogDataList(final List<TaskWithBacklogData> taskWithBacklogDataList) {
        this.taskWithBacklogDataList = taskWithBacklogDataList;
    }

    public void setAbnormalBkList(final List<DataUniformityDTO> abnormalBkList) {
        this.abnormalBkList = abnormalBkList;
    }

    public void setHasTaskData(final Boolean hasTaskData) {
        this.hasTaskData = hasTaskData;
    }
}
