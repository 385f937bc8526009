/*
 * Holds the configuration of one activity as a Lombok data bean that extends TenantObject.
 * Persisted fields sit alongside fields marked with Spring Data's @Transient, which the mapping
 * layer neither stores nor reads, so those must be filled at runtime by whatever loads the object.
 * Identity comes from the values read through getCode() and getVersion(), and equals and hashCode
 * share that rule so instances behave consistently in hash sets and maps. Natural ordering comes
 * from the sequence field alone, so two activities can compare as 0 yet still be unequal.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import com.drarenor.athena.agiledataquery.domain.ScheduleRule;
import com.drarenor.athena.agiledataquery.domain.common.EntityRef;
import com.drarenor.athena.agiledataquery.domain.common.TenantObject;
import com.drarenor.athena.agiledataquery.domain.core.StateMap;
import com.drarenor.athena.agiledataquery.domain.core.flow.FlowGraph;
import com.drarenor.athena.agiledataquery.domain.definition.AssignConfig;
import com.drarenor.athena.agiledataquery.domain.definition.AssistantTask;
import com.drarenor.athena.agiledataquery.domain.definition.AtmcData;
import com.drarenor.athena.agiledataquery.domain.definition.ExceptionResolvePlan;
import com.drarenor.athena.agiledataquery.domain.definition.FieldDescription;
import com.drarenor.athena.agiledataquery.domain.definition.ReminderRule;
import com.drarenor.athena.agiledataquery.domain.definition.TaskDimension;
import com.drarenor.athena.agiledataquery.domain.definition.UserDefinition;
import com.drarenor.athena.agiledataquery.domain.definition.actions.DataEntity;
import com.drarenor.athena.agiledataquery.domain.definition.actions.MapAction;
import com.drarenor.athena.agiledataquery.domain.definition.features.DataTagging;
import com.drarenor.athena.agiledataquery.domain.definition.times.TimeDefinition;
import com.drarenor.athena.agiledataquery.domain.task.MatchCondition;
import com.drarenor.athena.agiledataquery.dto.TenantSummaryFieldsDto;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.catalina.LifecycleEvent;
import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
public class Activity extends TenantObject implements Comparable<Activity>{

    private List<String> inclusionTenant;

    // 租户概要信息的配置
    private TenantCardTitleDefinition tenantCardTitleDefinition;

    private String appName;
    private String resCode;

    @Transient
    private String productName;

    @Transient
    private String feeInfo;

    private String title;
    private String subTitle;
    private String subDescription;
    private String nameSpace;
    private Boolean multipleSelect;

    /**
     * Action and query settings are kept as loose string-keyed maps, so the type does not check
     * their structure and readers must know which keys to expect.
     */
    private Map<String, Object> getDataAction;
    private List<Map<String, Object>> relationQueries;
    private List<Map<String, Object>> submitActions;

    @Transient
    private Boolean usedTenantSummaryFields;

    @Transient
    private TenantSummaryFieldsDto tenantSummaryFields;

    private List<Map<String, Object>> summaryFields;

    //租户概要详情信息
    private Map<String, Object> summary;

    //详情页基本信息
    private Map<String, Object> businessInfo;

    private Map<String, Object> searchKey;
    private Map<String, Object> projectInfo;
    private List<Map<String, Object>> canSelectedSummaryFields;


    // 查询所有租户摘要的配置
    private List<Map<String, Object>> filters;
    private List<Map<String, Object>> operations;
    private List<Map<String, Object>> groupFields;

    private Map<String, Object> getTaskData;

    private List<Map<String, Object>> checkItems;
    private Map<String, Object> reason;
    private Map<String, Object> getFormulaAction;
    private Map<String, Object> countItems;
    private Map<String, Object> dataSources;
    private List<Map<String, Object>> dataFilters;
    private List<Map<String, Object>> dataProcessors;
    private Map<String, Object> pages;

    private ExpectedDuration expectedDuration;
    @Transient
    private Map<String, Object> dueDateRule;



    private Integer emergency;
    private Integer sequence;

    private String executeType;

    private String category;

    private String pattern;

    private Boolean milestone;

    private Boolean showFlow;

    private List<String> startApproveActivity;
    private String startApproveActivityName;
    private String targetApproveActivity;


    @Deprecated
    private Integer approveType;
    @Deprecated
    private Integer groupDispatchType;
    @Deprecated
    private List<ActivityApprove> approves;
    @Deprecated
    private String decisionRule;

    /**
     * 审批规则
     */
    private String approveLevel;

    /**
     * 审核设置
     */
    private ApproveInfo approve;

    /**
     * 是否多级审批
     */
    private Boolean allowSubLevel;

    private Boolean needEnableApprove;

    /**
     * 动态多级签核信息
     */
    private List<DynamicApproveInfo> dynamicApproves;

    private List<Message> messages;

    /**
     * Every new instance starts with true, because field initializers still run in the Lombok
     * no-args constructor; a setter or a mapped value can overwrite it, including with null.
     */
    private Boolean saveById = true;

    private Object attachment;

    private Map<String, Object> activityParameter;

    private List<DataEntity> creates;

    private String activityId;

    private Object activityName;

    private Boolean merge;

    // 逾期规则
    private List<OverdueRule> overdueRules;

    // 可接待模式
    private Boolean assignAble;

    // 接待人
    private UserDefinition assignTo;

    // 接待配置
    private AssignConfig assignConfig;

    private UserDefinition personOnDuty;
    private UserDefinition assistant;
    private UserDefinition relatedUsers;

    // 标准组件的扩展列
    private Map<String, Object> extendFields;

    /**
     * 控制权限前缀
     */
    private String authorityPrefix;

    /**
     * 签核方案说明全局文件
     */
    private String approvePlanDesc;

    /**
     * 流程活动执行之前，是否依赖接地功能
     * true:依赖接地
     * false:不依赖接地
     */
    private Boolean dependOnGroundEnd;

    /**
     * Lombok derives the accessor names from the field name as written, so the underscore in
     * process_EOC appears in the generated getter and setter names.
     */
    private EocUnit process_EOC;

    private Map<String, Object> config;


    private String groupCode;
    private Object presetVariables;

    /**
     * 状态
     */
    private Integer status;

    private ReminderRule reminderRule;


    private Boolean subReport;

    //是否开启打印与导出功能
    // 打印功能标识(true：禁用; false: 不禁用)
    private Boolean disablePrintFlag;
    // 导出功能标识(true：禁用; false: 不禁用)
    private Boolean disableExportFlag;
    private Map<String, Object> bindForm;
    //表单生成配置使用字段
    private List<Object> fieldConfig;

    private Boolean daemon;
    private String categoryAbi;
    private Boolean isCustomize;
    private Boolean customizePageEncrypted;
    private Boolean customizePageWatermark;

    @Deprecated
    @Transient
    private String projectCode;

    @Deprecated
    @Transient
    private String parentCode;

    @Deprecated
    @Transient
    private String group;

    /**
     * 组件特征
     */
    @Transient
    private Map<String, Object> features;

    /**
     * 入向的组件
     */
    @Transient
    private List<String> from;

    /**
     * 出向的组件
     */
    @Transient
    private List<String> to;

    @Transient
    private String defaultState;

    @Transient
    private List<StateMap> stateMaps;


    @Transient
    private TimeDefinition dueDate;

    /**
     * 定义责任人，在应用定义之处配置的责任人
     */
    @Transient
    private UserDefinition onDuty;

    @Transient
    private String type;

    /**
     * 关联流程实体ID
     */
    @Transient
    private String flowCode;

    @Transient
    private FlowGraph flow;

    @Transient
    private List<ExceptionResolvePlan> resolvePlans;

    @Transient
    private String pageCode;

    @Transient
    private String assistantType;

    @Transient
    private String assistantExecuteTime;

    @Transient
    private String masterCode;

    @Transient
    private TaskDimension dimension;

    @Transient
    private Object inputData;

    @Transient
    private String versionNumber;

    @Transient
    private String nameAlias;

    /**
     * 监听事件config
     */
    @Transient
    private Map<String, Object> listener;

    /**
     * 组件的执行人
     */
    @Transient
    private UserDefinition executor;

    @Transient
    private ScheduleRule scheduleRule;

    @Transient
    private String flowEntityId;

    /**
     * 数据结案率配置
     */
    @Transient
    private List<AtmcData> atmcDatas;

    /**
     * 输入描述
     */
    @Transient
    private List<FieldDescription> inputVariables;

    /**
     * 输出描述
     */
    @Transient
    private List<FieldDescription> outputVariables;

    /**
     * The element type is the Catalina LifecycleEvent imported from Tomcat, not a domain class of
     * this package.
     */
    @Transient
    private List<LifecycleEvent> events;

    @Transient
    private List<AssistantTask> assistantTasks;

    /**
     * 一些元数据
     */
    @Transient
    private Map<String, Object> meta;

    @Transient
    private List<DataTagging> dataFeatures;

    @Transient
    private MapAction mapAction;


//  ******************下面为以前需要用到的字段******************
    /**
     * 组件标识
     *
     * @deprecated 废弃字段
     */
    @Deprecated
    @Transient
    private String entityId;

    /**
     * 带标签的产出物
     *
     * @deprecated 废弃字段
     */
    @Deprecated
    @Transient
    private Map<String, List<String>> tags;

    /**
     * 依赖关系
     *
     * @deprecated 废弃字段
     */
    @Deprecated
    @Transient
    private List<EntityRef> dependencies;

    /**
     * 产出物
     *
     * @deprecated 废弃字段
     */
    @Deprecated
    @Transient
    private List<EntityRef> provides;

    /**
     * 匹配条件
     *
     * @deprecated 废弃字段
     */
    @Deprecated
    @Transient
    private List<MatchCondition> matches;

    //计算公式全局文件code
    @Transient
    private String evlModelCode;

    /**
     * Two activities are equal when both their code and their version match through equals,
     * whatever their other fields hold. Any object that is not an Activity, or an Activity with a
     * differing code or version, yields false. equals is invoked on this object's own code and
     * version, so both must be set before comparing.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Activity)) {
            return false;
        }
        Activity anotherObj = (Activity) obj;
        if (this.getCode().equals(anotherObj.getCode()) && this.getVersion().equals(anotherObj.getVersion())) {
            return true;
        }
        return false;
    }

    /**
     * Combines code and then version with the 17/31 multiply-and-add scheme, and a null value
     * contributes 0, so it never fails on missing values. For example, with both values null the
     * result is 31 * (31 * 17 + 0) + 0 = 16337. Activities that are equal under equals share code
     * and version, so they always produce the same hash.
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + (this.getCode() != null ? this.getCode().hashCode() : 0);
        hash = 31 * hash + (this.getVersion() != null ? this.getVersion().hashCode() : 0);
        return hash;
    }

    /**
     * Orders activities by ascending sequence through subtraction. For example, sequence 3 against
     * sequence 5 gives -2, so the first activity sorts earlier, and equal sequences give 0. Both
     * values are unboxed from Integer, so each must be non-null.
     */
    @Override
    public int compareTo(Activity that) {
        return this.getSequence() - that.getSequence();
    }


}
