/*
 * The outer class has no fields and only namespaces the nested response type. In that type, data
 * sources are keyed by name to TmQueryAction, and page definitions stay untyped objects.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 主题地图的项目定义
 */
@Data
public class TmProjectDefineDTO {

    /**
     * 项目定义接口的返回内容: 数据源、数据过滤、数据处理与各页面(pageCode -> 页面定义)
     */
    @Data
    public static class TmProjectResponseDefineDTO {
        private Map<String, TmQueryAction> dataSources;
        private List<TmDataFilter> dataFilters;
        private List<TmDataProcess> dataProcessors;
        private Map<String, Object> pages;
    }
}
