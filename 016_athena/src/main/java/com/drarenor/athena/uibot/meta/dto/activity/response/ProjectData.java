/*
 * Plain data holder for a project's basic attributes, read and written through Lombok accessors
 * and built with the builder or either constructor. No field has a default, so anything unset
 * stays null.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
* desc: TmProject 的简单属性
*/
@Builder
@AllArgsConstructor
@NoArgsConstructor

@Getter
@Setter
public class ProjectData{

    /**
     * Numeric project id, held apart from the string tmProjectId below.
     */
    private Long projectId;
    /**
     * Display name of the project.
     */
    private String projectName;
    // 项目主键ID
    private String tmProjectId;
    // 租户数据
    private String tenantId;
    // 活动起始时间
    private LocalDateTime startTime;
    // 活动结束时间
    private LocalDateTime endTime;
    // 处理事务开始时间
    private LocalDateTime processCreateTime;
    // 最新动态的sourceId
    private List<Object> sourceIds;
    // 项目信息使用到的Map
    private Map<String,Object> projectBpmData;
    // 项目卡状态
    private Integer projectCardState;
    // 项目卡Id
    private Long projectCardId;
    // 清单责任人id
    private String chargeId;
}
