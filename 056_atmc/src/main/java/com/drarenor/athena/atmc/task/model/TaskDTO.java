/*
 * Carries one task's data, including its parent task, timing, target, linked activities, sub-task
 * progress, owner and read count. It holds no logic of its own. Lombok generates its accessors,
 * equality, builder and constructors.
 */
package com.drarenor.athena.atmc.task.model;

import com.drarenor.athena.appcore.domain.LanguageMark;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * The two "= 0" defaults apply only through the no-args constructor. The builder and the all-args
 * constructor set whatever value is passed, which is null if none is given.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TaskDTO {

    private Long id;

    //主任务id
    private Long mainTaskId;

    //任务名称
    @LanguageMark
    private String name;

    //指定开始时间
    private LocalDateTime startTime;

    //结束时间
    private LocalDateTime endTime;

    //重要性
    private Integer importance;

    //任务目标名称
    @LanguageMark
    private String targetName;

    //任务目标id
    private String targetId;

    //任务创建时间
    private LocalDateTime createTime;

    //关联动作
    private List<Map<String,Object>> activities;

    //关联动作数量
    private Integer activityCount;

    //HOT 任务标记
    private Integer emergency;

    //创建的子任务数量
    private Integer subTaskCount;

    //确认完成的子任务数量
    private Integer subTaskFinishedCount;

    //变更状态
    private Boolean changed;

    //is_owner 是否是负责人
    private Boolean isOwner;

    //任务负责人id
    private String ownerUserId;

    //已读次数
    private Integer readCount = 0;

    private String tmTaskId;

    //项目中的急件标记数量
    private Integer emergencyProjectCount = 0;

}
