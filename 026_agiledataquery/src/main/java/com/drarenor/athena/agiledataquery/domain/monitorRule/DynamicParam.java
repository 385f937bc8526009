/*
 * Holds one monitoring parameter's source, name, value, type and target, linked to its owning Rule
 * and a config type.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import com.drarenor.athena.agiledataquery.domain.common.BaseEntity;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * Generated equals and hashCode ignore BaseEntity's fields unless callSuper is set.
 */
@Data
@Slf4j
public class DynamicParam extends BaseEntity {

    //source名称
    private String source_name;

    //性能参数名称
    private String param_name;

    //参数值
    private String param_value;

    //参数类型
    private String param_type;

    //参数目标
    private String param_target;

    //业务规则
    private Rule rule;

    //業務規則分类
    private String configType;
}
