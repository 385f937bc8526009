/*
 * Holds one data-processing setting for a response: type, service, trigger point, affected field,
 * filter and data-source names, key mapping and parameters, plus task, backlog and project data.
 * Lombok adds accessors, both constructors and a builder, and clone() copies only the setting
 * part.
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
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TmDataProcessRespDTO {

    /**
     * 資料處理類型
     */
    private String type;

    /**
     *
     * 服務名稱
     */
    private String serviceName;

    /**
     * 攔截時機
     */
    private String activePoint;

    /**
     *  影響欄位
     */
    private String applyTo;

    /**
     *  filter name
     */
    private List<String> dataFilterNames;


    /**
     * dataSource name
     */
    private List<String> dataSourceNames;


    /**
     *  key 關係
     */
    private BusinessKeyMappingRespDTO mappingKeys;


    /**
     * 參數
     */
    private Object paras;

    /**
     * clone() leaves out this field and the next three, so in a copy the task, backlog list,
     * project data and hasTaskData all start as null.
     */
    private TaskWithBacklogDataRespDTO taskWithBacklogData;

    private List<TaskWithBacklogDataRespDTO> taskWithBacklogDataList;

    private ProjectDataRespDTO projectData;

    private Boolean hasTaskData;


    /**
     * Builds the copy with the no-arg constructor and setters instead of super.clone(), so the
     * class needs no Cloneable and no CloneNotSupportedException can arise.
     */
    @Override
    public TmDataProcessRespDTO clone() {
        // 浅拷贝配置属性，不复制任务与项目数据
        TmDataProcessRespDTO clonedObject = new TmDataProcessRespDTO();
        clonedObject.setParas(this.paras);
        clonedObject.setActivePoint(this.activePoint);
        clonedObject.setApplyTo(this.applyTo);
        // Both name lists are handed over by reference, so adding a name to the clone's list also
        // changes the original, and the same holds for paras and mappingKeys.
        clonedObject.setDataFilterNames(this.dataFilterNames);
        clonedObject.setDataSourceNames(this.dataSourceNames);
        clonedObject.setServiceName(this.serviceName);
        clonedObject.setType(this.type);
        clonedObject.setMappingKeys(this.mappingKeys);
        return clonedObject;
    }

}
