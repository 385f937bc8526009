/*
 * Describes one data-processing step as a mutable Lombok bean, with a copy method that yields a
 * fresh instance sharing the original's lists, mapping keys and parameter object.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.support.atmc.domain.ProjectData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import lombok.Data;

import java.util.List;

@Data
public class TmDataProcess {
    private String type;
    private String serviceName;
    private String activePoint;
    private String applyTo;
    //dataFilterNames list
    private List<String> dataFilterNames;
    private List<String> dataSourceNames;
    private BusinessKeyMappingDTO mappingKeys;
    private Object paras;
    private TaskWithBacklogData taskWithBacklogData;
    private List<TaskWithBacklogData> taskWithBacklogDataList;
    private ProjectData projectData;

    // Shallow copy; the task and project fields are not carried over
    @Override
    public TmDataProcess clone(){
        // Builds a new instance instead of calling super.clone(), so the class needs no Cloneable
        // marker and no CloneNotSupportedException can arise.
        TmDataProcess tmDataProcess = new TmDataProcess();
        tmDataProcess.setParas(paras);
        tmDataProcess.setActivePoint(activePoint);
        tmDataProcess.setApplyTo(applyTo);
        // The lists are assigned, not copied, so adding a name through either object changes both.
        tmDataProcess.setDataFilterNames(dataFilterNames);
        tmDataProcess.setDataSourceNames(dataSourceNames);
        tmDataProcess.setServiceName(serviceName);
        tmDataProcess.setType(type);
        tmDataProcess.setMappingKeys(mappingKeys);
        // Because @Data's equals compares every field, the copy equals the original only when the
        // three uncopied fields are null there.
        return tmDataProcess;
    }



}
