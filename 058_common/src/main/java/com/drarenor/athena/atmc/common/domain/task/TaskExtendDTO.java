/*
 * Holds a Task together with extra query results: counts, display text, source records and flags.
 * Lombok @Data generates the accessors, and @EqualsAndHashCode(callSuper = true) makes equality
 * and hashing include the inherited Task fields as well as these.
 */
package com.drarenor.athena.atmc.common.domain.task;

import com.drarenor.athena.appcore.domain.LanguageMark;
import com.drarenor.athena.atmc.http.domain.Task;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;

/**
* description: 任务信息
*/
@Data
@EqualsAndHashCode(callSuper = true)
public class TaskExtendDTO extends Task {

    /**
     * Leave this value unchanged when fields are added, because Java serialization checks it when
     * reading instances written earlier.
     */
    private static final long serialVersionUID = -192092611926893830L;

    //子任务数量
    private Integer subTaskCount;
    /**
     * Boxed like the other counters, so null means unset rather than zero.
     */
    private Integer submitId;
    //子任务完成数
    private Integer subTaskFinishedCount;
    //加急任务数量
    private Integer mainTaskEmergencyCount;
    //重要事项数量
    private Integer importanceCount;
    //改动数
    private Long changedSum;
    //端点名称
    @LanguageMark
    private String activityName;
    //节点人工处理方式
    private String tmExecuteType;
    //数量
    private Integer total;
    //超时数量
    private Integer overdue;
    //执行中数量
    private Integer activityCount;

    //最新日期
    private LocalDateTime lastModifyDate;

    //源数据
    Collection<TaskSourceDTO> sources;

    //数据流程代办信息
    private List sourceOperations;

    //印章描述
    private String sealText;

    //引用,需要当前查询者都引用之后的集合
    private String lastNewSourceIds;

    //是否特殊状态
    private Boolean exception;

    //是否任务拥有者
    private Boolean isOwner;

    //任务摘要
    private String summary;

    //相关提及
    private String historyMessage;

    //查找提及
    private String searchMessage;

    /**
     * A primitive, so it defaults to false and is never null; Lombok names its getter
     * isFinished().
     */
    private boolean finished;

    //异常数量
    private Integer activityExceptionCount;

}
