package com.drarenor.athena.uibot.api.domain;

import com.drarenor.athena.uibot.activity.domain.PageDefine;

import lombok.Data;

/**
 * 模板表单界面接口参数
 **/
@Data
public class TemplateFormParameter {

    /**
     * 任务Id
     */
    private String tmTaskId;

    /**
     * 节点Id
     */
    private String tmActivityId;

    /**
     * 工作项id
     */
    private String taskId;

    /**
     * 交办单id
     */
    private String backlogId;

    /**
     * bpm action信息
     */
    private PageDefine bpmActionDTO;
}
