/*
 * Describes a process definition stored as a document in the MongoDB "process" collection,
 * carrying tenant data inherited from TenantObject alongside its configuration, flow graph,
 * trigger, publishing and application-center state. Lombok generates a getter and setter for each
 * field. The two constructors differ only in which fields they fill, and the field initializers
 * give publishFlag and adpStatus their defaults under both.
 */
package com.drarenor.athena.domain.core.process;

import com.drarenor.athena.domain.common.TenantObject;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * The collection name ties these objects to their stored documents, so renaming it points reads
 * and writes at a different collection.
 */
@Document(collection = "process")
@Getter
@Setter
public class Process extends TenantObject {

    /**
     * processId
     */
    private String processId;

    /**
     * 流程名称
     */
    private String processName;

    /**
     * 流程类型，默认1普通 2嵌套
     */
    private Integer processType;

    /**
     * 状态 1草稿 2上线 3停用
     */
    private Integer status;

    /**
     * 业务编号
     */
    private String businessCode;

    /**
     * 业务名称
     */
    private String businessName;

    /**
     * 设计版本
     */
    private Integer designVersion;

    /**
     * 流程版本
     */
    private Integer processVersion;

    /**
     * 项目编号
     */
    private String projectCode;

    /**
     * 限流配置
     */
    private Map<String, String> limitConfig;

    /**
     * 是否是设计器流程配置
     */
    private Boolean isDesignerSet;

    /**
     * 流程具体设置
     */
    private ProcessConfig processConfig;

    /**
     * 绑定表单
     */
    private Map<String, Object> bindForm;

    /**
     * 存储事件
     */
    private List<Map<String, String>> events;

    /**
     * 1启动 0为等待中
     */
    private String triggerType;

    /**
     * 流程触发配置详情
     */
    private ProcessTriggerConfig triggerConfig;

    /**
     * 流程图
     */
    private ProcessFlowGraph flowGraph;

    /**
     * 流程路径，如果是子流程，在有父的情况下，在流程路径后拼接 / 加上父processId
     */
    private String processPath;

    /**
     * 流程发布标识，默认是NO，发布后的流程需要更改为Yes
     */
    private Boolean publishFlag = Boolean.FALSE;
    /**
     * 流程发布时间
     */
    private Long publishTime;
    /**
     * 业务模型标识
     */
    private String businessModelCode;
    /**
     * 业务服务标识
     */
    private String businessServiceCode;
    /**
     * 流程发布的租户
     */
    private List<PublishTenantInfo> adpTenantList;
    /**
     * 目标租户的processId
     */
    private String tenantProcessId;

    /**
     * Boxed, so it stays null until set instead of defaulting to false as a primitive would.
     */
    private Boolean merge;

    private DueDateTimeDistance dueDateTimeDistance;

    /**
     * merge 开启时，依据的栏位
     */
    private List<String> mergeFields;

    /**
     * 自定义对象
     */
    private List<CustomVariable> customVariables;

    /**
     * 系统栏位
     */
    private List<CustomVariable> systemVariable;

    /**
     * 模型属性
     */
    private List<CustomVariable> businessObjectVariables;

    /**
     * 机构员工
     */
    private List<CustomVariable> mechanismVariables;

    /**
     * 动态数据对象
     */
    private List<CustomVariable> dtdVariable;

    /**
     * 自定义变量
     */
    private Map<String, Object> customVariable;

    /**
     * 流程需要开放的变量
     */
    private Map<String, Object> requiredVariables;

    /**
     * 应用中心流程唯一标识
     */
    private String adpKmDeployId;

    /**
     * 应用中心流程处于应用市场的状态：Management运营方新增、Release ISV开发者新增
     */
    private String addSourceType;

    /**
     * 应用中心流程版本
     */
    private String adpVersion;

    /**
     * 备注编号
     */
    private Integer adpRemarkNumber;

    /**
     *  应用中心流程状态：appmarketreview审核中 appmarketdeny审核拒绝  record备案中 design设计中 appmarketproduction上架 appmarketoffline下架 appmarkedeny下架被拒绝
     */
    private String adpStatus = ProcessVersionStatusEnum.DESIGN_STATE.getCode();

    /**
     * 预计结束时间的配置
     */
    private PlanEndTimeDefinition planEndTime;

    /**
     * 流程是否支持交互开关 true-开 false-关
     */
    private Boolean allowInteractiveFlag;

    /**
     * 流程是否支持交互配置
     */
    private InteractiveAbleConfig interactiveAbleConfig;

    /**
     * 流程模型的类型
     */
    private String adpType;

    /**
     * ADP Project表的taskCode
     */
    private String taskCode;

    /**
     * Leaves every field at its declared value: null for all except publishFlag, which starts as
     * FALSE, and adpStatus, which starts as the DESIGN_STATE code.
     */
    public Process() {
    }

    /**
     * Fills only status, businessCode, triggerType and processName on this class and passes
     * applicationName to the inherited setApplication. processId, the versions and every other
     * field keep the same defaults as with the no-arg constructor.
     */
    public Process(String businessCode, String triggerType,
                   Integer status, String processName, String applicationName) {
        this.status = status;
        this.businessCode = businessCode;
        this.triggerType = triggerType;
        this.processName = processName;
        // Goes through the superclass setter because the application value is not declared in this
        // class but comes from TenantObject.
        super.setApplication(applicationName);
    }
}
