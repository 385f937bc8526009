/*
 * Carries one activity's configuration as loosely typed maps and lists, covering display text,
 * data-fetch and submit actions, filters, pages, attachments and localized strings. Lombok
 * generates the accessors, equals, hashCode and toString from the instance fields.
 */
package com.drarenor.athena.athenadeployer.domain;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ActivityConfigs {
    private String code;
    private String title;
    private String subTitle;
    private String description;
    private String subDescription;
    /**
     * Boolean wrapper, so null (not set) stays distinct from false.
     */
    private Boolean multipleSelect;
    private Map<String,Object> getDataAction;
    private List<Map<String,Object>> relationQueries;
    private List<Map<String,Object>> submitActions;
    private List<Map<String,Object>> summaryFields;
    private List<Map<String,Object>> filters;
    private List<Map<String,Object>> operations;
    private List<Map<String,Object>> groupFields;
    private Map<String,Object> getTaskData;
    private List<Map<String,Object>> checkItems;
    private Map<String,Object> reason;
    private Map<String,Object> getFormulaAction;
    private Map<String,Object> countItems;
    /**
     * Both this and lang hold localization data, but with different value types.
     */
    private Map<String, Map> language;
    private Map<String,Object> dataSources;
    private List<Map<String,Object>> dataFilters;
    private List<Map<String,Object>> dataProcessors;
    private Map<String,Object> pages;
    private Map<String,Object> attachment;
    private Map<String,Object> activityParameter;
    private List<Map<String,Object>> relatedTasks;
    private String name;
    private Map<String,Map<String,String>> lang;
    private String authorityPrefix;
    /**
     * Boolean wrapper, so an absent value stays null rather than false.
     */
    private Boolean dependOnGroundEnd;
    private String version;
    private String application;

    /**
     * Static, so every instance shares this one list, and Lombok leaves it out of the generated
     * accessors, equals, hashCode and toString.
     */
    private final static LinkedList<Integer> DEPLOY_LIST=new LinkedList<>();

}
