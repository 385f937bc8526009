/*
 * Stores a tenant-scoped mechanism part as a document: the applications and abilities it belongs
 * to, its factors, the variables it exposes, excluded parameters, a status code and a free-form
 * feature map.
 */
package com.drarenor.athena.mechanism.pre;

import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

/**
 * Lombok getters and setters assign the lists and map by reference, so null and empty stay
 * distinct.
 */
@Getter
@Setter
public class MechanismPartDoc extends TenantObject {

    /**
     * 适用的应用
     */
    private List<String> applications;

    /**
     * 属于哪一类能力
     */
    private List<String> abilities;

    /**
     * 场景属性参数
     */
    private List<String> factors;

    /**
     * 场景自身开放的变量接口
     */
    private List<MechanismVariable> variables;

    /**
     * 排除的参数
     */
    private List<String> exclude;

    /**
     * 状态
     */
    private Integer status;

    /**
     * 保留字段
     */
    private Map<String,Object> features;
}
