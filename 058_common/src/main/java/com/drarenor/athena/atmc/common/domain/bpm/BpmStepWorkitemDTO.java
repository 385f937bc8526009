package com.drarenor.athena.atmc.common.domain.bpm;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;

/**
 * @Description: 流程实例活动工作项
 */
@Data
public class BpmStepWorkitemDTO {

    /**
     * 工作项 Id
     */
    private String workitemId;
    /**
     * 接收人 Id
     */
    private String performerId;
    /**
     * 意见
     */
    private String comment;
    /**
     * 创建时间
     */
    private LocalDateTime createTime;
    /**
     * 关闭时间
     */
    private LocalDateTime closedTime;
    /**
     * 工作项状态
     */
    private Integer state;
    /**
     * 改派记录
     */
    private List<BpmWorkitemReassignDTO> reassign;
    /**
     * 代理接收人 Id
     */
    private String agentPerformerId;
    /**
     * 接收人类型，默认 0
     */
    private Integer performerType = 0;
    /**
     * 关闭类型
     */
    private Integer subState;
    /**
     * 创建类型，默认 0
     */
    private Integer createType = 0;
    /**
     * 源工作项 ID
     */

    private String fromWorkitemId;

    /**
     * 会签组接收人Id
     */
    private String commonPerformerId;
}
