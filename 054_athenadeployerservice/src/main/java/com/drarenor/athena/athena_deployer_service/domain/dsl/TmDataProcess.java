/*
 * Lombok @Data bean for a data-processing definition: type, service, activation point, filter and
 * source name lists, key mapping, free-form parameters, plus backlog and project data. Its clone
 * builds a new instance from the basic settings only.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;

import lombok.Data;

@Data
public class TmDataProcess {

    private String type;
    private String serviceName;
    private String activePoint;
    private String applyTo;
    private List<String> dataFilterNames;
    private List<String> dataSourceNames;
    private BusinessKeyMappingDTO mappingKeys;
    private Object paras;
    private TaskWithBacklogData taskWithBacklogData;

    /**
     * Kept alongside the single taskWithBacklogData field; neither is derived from the other.
     */
    private List<TaskWithBacklogData> taskWithBacklogDataList;
    private ProjectData projectData;

    // Shallow copy of the basic settings; backlog and project data are not carried over
    @Override
    public TmDataProcess clone() {
        TmDataProcess tmDataProcess = new TmDataProcess();
        // Fields are assigned by reference, so the copy shares the same list, mapping and paras
        // objects, and changing their contents through one instance is seen by the other.
        tmDataProcess.setParas(this.paras);
        tmDataProcess.setActivePoint(this.activePoint);
        tmDataProcess.setApplyTo(this.applyTo);
        tmDataProcess.setDataFilterNames(this.dataFilterNames);
        tmDataProcess.setDataSourceNames(this.dataSourceNames);
        tmDataProcess.setServiceName(this.serviceName);
        tmDataProcess.setType(this.type);
        tmDataProcess.setMappingKeys(this.mappingKeys);
        return tmDataProcess;
    }
}
