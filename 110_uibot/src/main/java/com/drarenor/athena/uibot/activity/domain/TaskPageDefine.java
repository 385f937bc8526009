package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import lombok.Data;

import java.util.List;

/**
 * 待处理作业大头针定义
 */
@Data
public class TaskPageDefine extends PageDefine {
    /**
     * 作业定义版本
     */
    private String version;
    /**
     * 预处理执行方
     */
    private List<String> prePerformer;
    /**
     * （日历、时程使用）
     * 日历绑定的执行任务
     */
    private ExecuteContext executeContext;
    /**
     * （日历、时程使用）
     * 日历任务触发时，执行目标
     */
    private List<String> subjectMatterTargets;
    /**
     * （日历、时程使用）
     * 日历任务触发时，实际处理的数据
     */
    private List<String> subjectMatter;
    /**
     * （日历、时程使用）
     * 日历任务触发时，对数据的读取范围
     */
    private List<String> subjectMatterProperties;
    /**
     * （日历、时程使用）
     * 日历以角色角度定义的关注属性
     */
    private List<String> roleAttention;
    /**
     * （日历、时程使用）
     * 日历作业中，主数据作为主体时，识别主数据是唯一数据的键
     */
    private List<String> dataKeyProperties;
    /**
     * （日历、时程使用）
     * 日历作业中，期望值的范围
     */
    private List<String> subjectExpect;
    /**
     * （日历、时程使用）
     * 日历作业中，实际可能处理到的欠缺数据范围
     */
    private List<String> subjectShortfall;
    /**
     * （标签、领域使用）
     * 抽卡查询条件目录
     */
    private String queryTitle;
    /**
     * （标签、领域使用）
     * 抽卡源码查询卡片的条数限制
     */
    private Integer rowSize;
    /**
     * （标签、领域使用）
     * 抽卡源码查询范围
     */
    private String rowSizeType;
    /**
     * （标签、领域使用）
     * 抽卡源码查询卡片的排序方式
     */
    private String type;
    /**
     * （日历、时程使用）
     * 定义日历作业的阶段
     */
    private String startApproveActivityName;
    /**
     * 进入任务流审批作业的活动
     */
    private List<String> startApproveActivity;
    /**
     * （日历、时程使用）
     * 定义作业的完成条件
     */
    private Boolean finished;
    /**
     * （日历、时程使用）
     * 定义作业完成后，切换的阶段ID
     */
    private String finishedActionId;
    /**
     * （日历、时程使用）
     * 定义作业完成后，切换的阶段名称
     */
    private String finishedTitle;
    /**
     * 标签、领域
     */
    private List<String> domain;
    /**
     * （日历、时程、标签、领域）
     * 设定卡片标题
     */
    private TenantCardTitleDefinition tenantCardTitleDefinition;
}
