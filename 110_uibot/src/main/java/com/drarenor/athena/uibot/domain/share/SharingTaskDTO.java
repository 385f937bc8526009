/*
 * Lombok data holder for handing a task over, carrying a proxy token, task type, task id and a
 * sharing flag; it can be created through the builder or either constructor.
 */
package com.drarenor.athena.uibot.domain.share;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
* 转入至转出工单任务的对象
*/
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class SharingTaskDTO {
    private static final long serialVersionUID = 1L;
    /**
     * 代理token
     */
    private String proxyToken;
    /**
     * 任务类型
     */
    private String taskType;
    /**
     * 任务id
     */
    private Long taskId;
    /**
     * 是否需要共享
     */
    private Boolean isShared;

}
