/*
 * Holds one activity configuration record as a Lombok @Data bean, which generates getters,
 * setters, equals, hashCode and toString for every field. Most nested settings are generic maps or
 * lists of maps, so this class does not check their keys or shape.
 */
package com.drarenor.athena.athena_deployer_service.domain.activity;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.annotation.Id;

/**
 * 活动Config
 */
@Data
public class ActivityConfig {
    /**
     * Spring Data treats this field as the record's identifier.
     */
    @Id
    private String id;
    private String code;
    private String title;
    private String subTitle;
    private String description;
    private String subDescription;
    /**
     * Boxed Boolean fields like this one can be null, which callers must handle separately from
     * false.
     */
    private Boolean multipleSelect;
    private Map<String, Object> getDataAction;
    private List<Map<String, Object>> relationQueries;
    private List<Map<String, Object>> submitActions;
    private List<Map<String, Object>> summaryFields;
    private List<Map<String, Object>> filters;
    private List<Map<String, Object>> operations;
    private List<Map<String, Object>> groupFields;
    private Map<String, Object> getTaskData;
    private List<Map<String, Object>> checkItems;
    private Map<String, Object> reason;
    private Map<String, Object> getFormulaAction;
    private Map<String, Object> countItems;
    /**
     * The inner maps use the raw Map type, so their key and value types are unchecked.
     */
    private Map<String, Map> language;
    private Map<String, Object> dataSources;
    private List<Map<String, Object>> dataFilters;
    private List<Map<String, Object>> dataProcessors;
    private Map<String, Object> pages;
    private Map<String, Object> attachment;
    private Map<String, Object> activityParameter;
    private List<Map<String, Object>> relatedTasks;
    private String name;
    private Map<String, Map<String, String>> lang;
    private String authorityPrefix;
    private Boolean dependOnGroundEnd;
    private String version;
    private String application;
    private Map<String, Object> pagesSaved;
    private Boolean isMigrate;
    //租户信息
    private String tenantId;
}
