/*
 * Task definition holder whose many configuration fields get Lombok-generated accessors, while
 * equality and hashing are written by hand. Two tasks match by the code and version inherited from
 * CodedEntity alone. Every field declared here, such as name or activities, is ignored when
 * comparing. A Task used as a map key or set element is therefore identified only by that pair.
 */
package com.drarenor.athena.agiledataquery.domain;

import com.drarenor.athena.agiledataquery.domain.action.Action;
import com.drarenor.athena.agiledataquery.domain.activity.Activity;
import com.drarenor.athena.agiledataquery.domain.activity.LifeActivity;
import com.drarenor.athena.agiledataquery.domain.definition.AssignConfig;
import com.drarenor.athena.agiledataquery.domain.definition.Identity;
import com.drarenor.athena.agiledataquery.domain.definition.UserDefinition;
import com.drarenor.athena.agiledataquery.domain.definition.times.DueDateTimeDistance;
import lombok.Data;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 待办,发起流程，申请人
 */
@Data
public class Task extends CodedEntity{

    /**
     * 名称
     */
    private String name;

    /**
     * 顺号
     */
    private String sequence;

    /**
     * 流程Id
     */
    private String processId;

    /**
     * 0：普通;1：紧急
     */
    private Integer emergency;

    /**
     * 源数据集屏别名
     */
    private Object sourceName;

    /**
     * 任务所属命名空间
     */
    private String nameSpace;

    /**
     * DueDateDesc 子类形状为： {"Mode":"Earlier","Quantity":3,"Datetime":"Second"}
     */
    private DueDateTimeDistance dueDateTimeDistance;

    /**
     * DueDate 子类形状为： {"Mode": "Earlier","Quantity": 3}
     */
    private DueDateTimeDistance dateTimeDistance;

    /**
     * {@link Activity}
     */
    private List<Activity> activities;

    /**
     * {@link ProcessParameter}
     */
    private List<ProcessParameter> parameters;

    /**
     * 任务对象的应用
     */
    private TaskTarget target;

    /**
     * 任务执行人，
     */
    private PersonInCharge chargePerson;

    /**
     * 任务通知人
     */
    private PersonInCharge notifyParty;

    /**
     * "Approval"
     *     "Advice"
     *     "Reconfirm"
     *     "Readed"
     *     "AdviceForDeclaration"
     *     "AdviceForAddition"
     *     "StartProcess"
     *     "ExecutionManners"
     *     "CheckRework"
     *     "UnapplicableRules"
     *     "InputExecutionManners"
     *     "InputReExecutionManners"
     *     "HumanSelectFormRule"
     *     "ShadowProcess"
     */
    private String type;

    /**
     * 是否支持手动任务
     */
    private Boolean manualAble;

    /**
     * 主表的id，一般为启动流程对应的Id，需要引用已经在系统发布过主表的其他流程定义信息
     */
    private String startActionId;

    private List<LifeActivity> presetActivities;

    private String taskId;

    /**
     * Declared as Object, like sourceName, taskTargetName and dueDateName, so any value type can
     * be stored and readers must check or cast it before use.
     */
    private Object taskName;

    /**
     * 是否支持发起完成报告
     */
    private Boolean completedReport;


    private String taskTargetId;

    private Object taskTargetName;

    private Object dueDateName;

    /**
     * 是为合并待办
     */
    private Boolean merge;

    private String sourceEntityName;

    private Action sourceDetailAction;

    /**
     * 合并的字段
     */
    private List<String> mergeFields;

    /**
     * 合并模板
     */
    private String pattern;

    /**
     * 自定义变量
     */
    private Map<String, Object> dataSources;

    /**
     * 选择量
     */
    private List<Map<String, Object>> dataFilters;

    /**
     * 运算量
     */
    private List<Map<String, Object>> dataProcessors;

    /**
     * 标题描述
     */
    private Map<String, Object> pages;

    private Map<String,Object> groupSetting;

    private UserDefinition assignTo;

    private Boolean assignAble;

    private AssignConfig assignConfig;

    private UserDefinition relatedUsers;

    private String authorityPrefix;

    private String description;

    private Boolean supportCustomTimeDuration;

    private Integer timeDuration;
    /**
     * Free-form settings map whose keys are not fixed by this class.
     */
    private Map<String, Object> config;

    private List<Identity> presetVariables;

    /**
     * 是否隐藏
     */
    private Boolean hideDeliverySetting;

    @Override
    public boolean equals(Object obj) {
        // The same reference short-circuits the comparisons below.
        if (obj == this) return true;
        // instanceof also accepts subclasses and returns false for null, so the cast below cannot
        // fail.
        if (!(obj instanceof Task)) return false;
        Task that = (Task) obj;
        // Objects.equals treats two null values as equal, so two tasks that both lack a code and a
        // version compare equal.
        if (!Objects.equals(this.getCode(), that.getCode())){
            return false;
        }
        if (!Objects.equals(this.getVersion(), that.getVersion())){
            return false;
        }
        // Reached only when both code and version match.
        return true;
    }

    /**
     * Mixes the same two values that equals compares, so equal tasks always hash alike. With both
     * values null, the result is 31 * (31 * 17 + 0) + 0 = 16337.
     */
    @Override
    public int hashCode() {
        int result = 17;
        // A null code contributes 0, matching how Objects.equals treats nulls as equal.
        result = 31 * result + (getCode() != null ? getCode().hashCode() : 0);
        result = 31 * result + (getVersion() != null ? getVersion().hashCode() : 0);
        return result;
    }
}
