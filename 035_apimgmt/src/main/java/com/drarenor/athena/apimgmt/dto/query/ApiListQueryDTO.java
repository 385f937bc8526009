/*
 * Carries the paging, quick-search, sort and filter parameters of an API list query as a
 * serializable Lombok bean. Besides the generated accessors, it adds alias setters for viewType
 * and category and a needCount getter that defaults to true. It also has helpers that pick the
 * quick-search field and detect sorting by project version name.
 */
package com.drarenor.athena.apimgmt.dto.query;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

/**
 * API列表查询 请求参数
 */
@Data
public class ApiListQueryDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /*页码*/
    private Integer pageNum = 1;

    /*每页数量*/
    private Integer pageSize = 10;

    /*视图模式（时间视图（是true）、类型视图（否false））*/
    private Boolean viewType;

    /*大搜索-关键字模糊搜索筛选的字段*/
    private String quickSearchKeyField;

    /*大搜索-关键字*/
    private String quickSearchKeyword;

    /*排序字段*/
    private List<SortField> sortFields;

    /*所属项目ID*/
    private String projectId;

    /*所属项目版本*/
    private String projectVersionId;

    /*API类型:internal/external/system*/
    private List<String> apiType;

    /*服务提供者*/
    private List<String> provider;

    /*审批状态枚举：0-未审批；1-审批中；2-已审批；3-已拒绝;4-被驳回，未审批*/
    private List<Integer> approvedStatusCode;

    /*接口同步枚举：0-未同步；1-同步中；2-同步成功；3-同步失败*/
    private List<Integer> syncType;

    /*API格式*/
    private List<String> msgFormat;

    /*分类ID*/
    private List<Long> category;

    /*发布环境*/
    private String branch;

    /*发布环境对应类目ID*/
    private Long categoryId;

    /*多条件组合*/
    private List<ConditionGroup> conditionGroups;

    /*是否需要统计总数，未设置时默认为true*/
    @Getter(AccessLevel.NONE)
    private Boolean needCount;

    /**
     * Alias setter so input named type fills viewType; it writes the same field as setViewType.
     */
    public void setType(Boolean type) {
        this.viewType = type;
    }

    /**
     * Replaces the suppressed Lombok getter: a null needCount counts as true, so counting happens
     * unless it is explicitly set to false.
     */
    public boolean isNeedCount() {
        return needCount != null ? needCount : true;
    }

    /**
     * 获取快筛字段，有值使用传入的值，没有的话使用默认值
     */
    public String obtainQuickSearchFieldOrDefault(ApiListQueryDTO queryDTO) {
        // Reads the argument, not this instance; a null, empty or whitespace-only field name falls
        // back to "name".
        return StrUtil.isNotBlank(queryDTO.getQuickSearchKeyField()) ? queryDTO.getQuickSearchKeyField() : "name";
    }

    /**
     * 是否按项目版本名称排序
     */
    public boolean sortByProjectVer() {
        // True when at least one sort entry's field equals projectVersionNameList.
        return CollUtil.contains(sortFields, v -> "projectVersionNameList".equals(v.getField()));
    }

    /**
     * 设置分类ID列表
     */
    public void setCategoryName(List<Long> category) {
        // Alias setter that writes the same category list as the generated setCategory.
        this.category = category;
    }
}
