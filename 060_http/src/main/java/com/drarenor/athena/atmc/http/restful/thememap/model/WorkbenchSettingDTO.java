/*
 * Getter/setter holder for one workbench configuration item, typed by WSConfigType and tied to a
 * WSPageCode, with current and default lists of WSConditionVO entries. Each entry can carry a
 * source type, time points and dimensions, flags and ConditionScopeVO scopes.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class WorkbenchSettingDTO {

    /**
     * 声明配置项类型
     */
    public enum WSConfigType{
        /**
         * Constant names are lowercase, so Enum.valueOf accepts only these exact lowercase
         * strings, such as "filter".
         */
        order, filter, groups
    }
    public enum WSPageCode{
        task, project;
    }

    public enum Dimensionality {
        month, year;
    }

    public enum PointInTime {
        begin, end;
    }
    public enum SourceType {
        customer, system;
    }




    private String id;
    private String tenantId;
    /**
     * 配置项类型, 排序、过滤、分组
     */
    private WSConfigType configType;
    /**
     * 页面代号
     */
    private WSPageCode pageCode;
    /**
     * 排序、过滤、分组配置
     */
    private List<WSConditionVO> condition;

    private List<WSConditionVO> defaultCondition;


    /**
     * 通用的排序、过滤、分组配置类
     */
    @Getter
    @Setter
    public static class WSConditionVO {
        /**
         * 别名名称
         */
        private String aliasName;
        /**
         * 别名代号
         */
        private String aliasCode;
        /**
         * 字段类型
         */
        private String dataType;

        private SourceType sourceType;

        /**
         * 过滤条件的时间时点
         */
        private List<PointInTime> pointInTime;
        /**
         * 过滤条件的时间维度
         */
        private List<Dimensionality> dimensionality;

        /**
         * 是否默认生效
         */
        private Boolean defaultEffective;
        /**
         * 是否开启配置
         */
        private Boolean enable;
        /**
         * Boolean wrappers, as in defaultEffective and enable, stay null when unset, so unboxing
         * one without a null check throws NullPointerException.
         */
        private Boolean defaultGroup;

        /**
         * Each scope pairs an application code and name with a field code.
         */
        private List<ConditionScopeVO> conditionScope;
    }
    @Getter
    @Setter
    public static class ConditionScopeVO {
        /**
         * 应用程序代号
         */
        private String appCode;
        /**
         * 应用程序名字
         */
        private String name;
        /**
         * 适用的资料表 - field
         */
        private String fieldCode;

        private String code;
    }
}
