/*
 * Serializable data holder for one condition field of a work task, carrying task identity,
 * language maps, source settings and a fixed value set; Lombok generates accessors, equality and
 * both constructors.
 */
package com.drarenor.athena.datamap.povo;

import com.drarenor.athena.datamap.enums.BusinessMessageSourceMethod;
import com.drarenor.athena.datamap.enums.SourceType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-arguments constructor takes fields in declaration order, so reordering or inserting
 * fields changes its signature for every caller.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class WSConditionDTO implements Serializable {

    private String appCode;
    private String taskCode;
    private String taskName;
    // 工作任务
    public Map<String, Map<String, String>> taskLang;
    // 业务讯息来源方式
    private BusinessMessageSourceMethod businessMessageSourceMethod;
    // 建立时间
    private Long createDate;

    /**
     * When the object is validated, these three fields must be non-null and contain non-whitespace
     * text.
     */
    @NotBlank
    //条件字段的名称
    private String aliasName;
    @NotBlank
    //条件字段的代碼
    private String aliasCode;
    @NotBlank
    //条件字段的数据类型
    private String dataType;
    //默认启用
    private Boolean defaultEffective;
    //條件来源类型
    private SourceType sourceType;
    //是否启用
    private Boolean enable;
    //是否为默认组别
    private Boolean defaultGroup;
    //字段排序
    private Integer sort;
    //条件字段的固定值集合
    private List<ConditionScopeDTO> conditionScope;
    // 条件字段的名称和说明
    public Map<String, Map<String, String>> lang;

}
