/*
 * Describes a whole flow as an Execution subtype: its start and end data states, the people in
 * charge or notified, timing, assignment rules, phases and page settings. It holds only data, with
 * Lombok getters and setters, and no field has a default, so each stays null until set.
 */
package com.drarenor.athena.domain.core;

import com.drarenor.athena.domain.core.dtdflow.Asserts;
import com.drarenor.athena.domain.core.process.InteractiveAbleConfig;
import com.drarenor.athena.domain.core.process.PlanEndTimeDefinition;
import com.drarenor.athena.domain.definition.AssignConfig;
import com.drarenor.athena.domain.definition.ProjectTarget;
import com.drarenor.athena.domain.definition.UserDefinition;
import com.drarenor.athena.domain.definition.times.DueDateTimeDistance;
import com.drarenor.athena.kg.action.Action;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class Project extends Execution {
    private DataState init;
    private DataState end;
    /**
     * Holds several end states next to the single end field; this class does not tie the two
     * together.
     */
    private List<DataState> ends;
    private UserDefinition personInCharge;
    private UserDefinition notifyParty;
    private String executeType;
    private Integer sequence;
    /**
     * Nested projects of the same type, so a Project can hold a tree of projects.
     */
    private List<Project> userProjects;
    private String type;
    // 项目到期时间距离
    private DueDateTimeDistance dueDateTimeDistance;
    // 开始时间距离
    private DueDateTimeDistance dateTimeDistance;
    private String pattern;
    private Boolean manualAble;
    /**
     * Flag that pairs with mergeFields below, which lists the fields the merge condition uses.
     */
    private Boolean merge;
    /**
     * Typed as Object, as is dueDateName, so this class puts no limit on the stored value and
     * readers must check its type.
     */
    private Object sourceName;
    private Object dueDateName;

    // 流程生成数据的实体名称
    private String sourceEntityName;
    // 流程生成数据的详情接口
    private Action sourceDetailAction;
    // 合并条件
    private List<String> mergeFields;
    // 分派给谁
    private UserDefinition assignTo;
    // 是否可以分派
    private Boolean assignAble;

    private AssignConfig assignConfig;
    // 相关用户
    private UserDefinition relatedUsers;

    // 页面code
    private String pageCode;
    // 主线任务的taskCode
    @Deprecated
    private List<String> mainLineTasks;
    // 当前项目从属于的主项目
    @Deprecated
    private String primaryProjectCode;
    // 守护进程
    @Deprecated
    private Boolean daemon;
    /**
     * Ordered phases of this project, each carrying its own task codes and hidden task codes.
     */
    private List<Phase> phases;

    private Boolean supportCustomTimeDuration;
    /**
     * Duration value that goes with supportCustomTimeDuration; its unit is not set in this class.
     */
    private Integer timeDuration;

    // 负责人
    // 完成时间-项目-自定义
    private UserDefinition chargePerson;
    // 主线任务的taskId
    private String taskId;
    // 主线任务的taskName
    private Object taskName;
    // 生成完成情况目标
    private ProjectTarget target;

    // 客户化前的入参数据
    private Object inputData;

    // 接口权限前缀
    private String authorityPrefix;

    // 隐藏第几个阶段
    private Integer phasesHideKey;

    private Boolean customizePageWatermark;

    // 提交自定义-自定义跳过配置，表单为元素
    private CustomSkipConfig customSkipConfig;

    // 任务是否可自定义
    private Boolean taskCanCustom;

    // 广义键值校验
    private Asserts asserts;
    // 根据表达式分派负责人，协助人
    private List<ConditionalAssignment> conditionalAssignment;

    // 是否允许交互
    private Boolean allowInteractiveFlag;

    // 交互逻辑条件
    private InteractiveAbleConfig interactiveAbleConfig;

    // 预计完成日期
    private PlanEndTimeDefinition planEndTime;
}
