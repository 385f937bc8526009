/*
 * Carries the settings of one data-processing step (type, service, activation point, target,
 * filter and source names, key mapping and parameters), plus optional task, backlog and project
 * data and a hand-written copy method.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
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
    private List<TaskWithBacklogData> taskWithBacklogDataList;

    /*** 项目属性信息   */
    private ProjectData projectData;

    /** 是否更新任务、项目数据 */
    private Boolean hasTaskData;


    /**
     * Copies only the eight processing settings. The task, backlog, project and hasTaskData fields
     * stay null in the copy. Both name lists, mappingKeys and paras are the same instances as in
     * the source, so a change to one list shows in both.
     */
    @Override
    public TmDataProcess clone() {
        TmDataProcess tmDataProcess = new TmDataProcess();
        tmDataProcess.setParas(paras);
        tmDataProcess.setActivePoint(activePoint);
        tmDataProcess.setApplyTo(applyTo);
        tmDataProcess.setDataFilterNames(dataFilterNames);
        tmDataProcess.setDataSourceNames(dataSourceNames);
        tmDataProcess.setServiceName(serviceName);
        tmDataProcess.setType(type);
        tmDataProcess.setMappingKeys(mappingKeys);
        return tmDataProcess;
    }
}
