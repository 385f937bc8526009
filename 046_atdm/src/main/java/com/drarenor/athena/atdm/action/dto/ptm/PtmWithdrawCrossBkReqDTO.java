/*
 * Request naming a work item, its performer and a comment, plus loosely typed task and dispatch
 * data; Lombok @Data adds accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.atdm.action.dto.ptm;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * taskList and dispatchData use raw Map, so their contents are unchecked and need casts when read.
 */
@Data
public class PtmWithdrawCrossBkReqDTO {

    /**
     * 工作项ID
     */
    private String workitemId;

    /**
     * 执行者ID
     */
    private String performerId;

    /**
     * 执行者类型
     */
    private Integer performerType;

    /**
     * 批注
     */
    private String comment;

    /**
     * 工作任务、任务内工作项维度数据
     */
    private List<Map> taskList;

    /**
     * 工作流代办监听信息
     */
    private Map dispatchData;
}
