/*
 * Describes a trigger condition bound to a process, stored in the MongoDB "processConditions"
 * collection with tenant data from TenantObject. It holds several forms of the condition side by
 * side: raw condition maps, filter conditions, and a custom expression with display names for its
 * variables, along with link and interaction flags.
 */
package com.drarenor.athena.domain.core.process;

import com.drarenor.athena.domain.common.TenantObject;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Lombok generates accessors for each field. The primitive isDesigner defaults to false, while the
 * Boolean flags below stay null until set.
 */
@Document(collection = "processConditions")
@Getter
@Setter
public class ProcessConditions extends TenantObject {
    /**
     * 流程Id
     */
    private String processId;

    /**
     * 流程名称
     */
    private String processName;

    /**
     * 触发条件起始节点id
     */
    private String conditionStartId;

    /**
     * 触发条件别名
     */
    private String conditionStartName;




    /**
     * 条件配置
     */
    private List<Map<String, Object>> conditionList;


    /**
     * 选择对象入参 数组
     */
    private List<FilterCondition> queryConditions;

    /**
     * 条件类型
     */
    private String type;

    /**
     * 自定义条件 - 逻辑表达式
     */
    private String conditionExpression;

    /**
     * 自定义条件 - 条件变量显示名称
     */
    private Map<String, String> conditionVariableMap;

    /**
     * 条件模式 -- 自定义-custom / 条件-defined
     */
    private String conditionMode;

    private String linkId;


    /**
     * S2-形参
     */
    private ModelSelObj modelSelObj;

    /**
     * 是否 为  设计器挂载
     * */
    private boolean isDesigner;

    /**
     * 流程是否支持交互开关 true-开 false-关
     * null合法，null表示false
     */
    private Boolean allowInteractiveFlag;
    /**
     *  是否是普通事件，普通事件不需要开关控制，目前默认就是true
     *  null合法，null表示false
     * */
    private Boolean isOther;

    private ProcessConfigLink link;
}
