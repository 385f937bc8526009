/*
 * Holds a general container component as a bean: a list of child components exposed through
 * getSubComponents, submit actions, a position, an execution context, page data with lists of page
 * data keys, a page count size and a batch flag. The accessors store and return values as given,
 * with no checks or defaults. Unlike the form and grid column beans in this package, it declares
 * no equals, hashCode or toString of its own.
 */
package com.drarenor.athena.uibot.component.domain;

import cn.hutool.core.annotation.Alias;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;

/**
 * 通用容器组件
 */
public class GeneralContainComponent extends AbstractDslComponent implements ContainComponent<AbstractComponent> {
    private List<SubmitAction> actions;
    @Alias("layout")
    private List<AbstractComponent> group;
    private String position;
    private ExecuteContext executeContext;
    private Map<String, Object> pageData;
    private Map<String, List<String>> pageDataKeys;
    private Integer pageCountSize;
    private Boolean allBatch;

    /**
     * Together with content below, kept out of Jackson's JSON reading and writing, so neither
     * value travels with the serialized component.
     */
    @JsonIgnore
    private String region;
    @JsonIgnore
    private Boolean content;


    @JsonIgnore
    @Override
    public List<AbstractComponent> getSubComponents() {
        return group;
    }



    public List<SubmitAction> getActions() {
        return this.actions;
    }

    public List<AbstractComponent> getGroup() {
        return this.group;
    }

    public String getPosition() {
        return this.position;
    }

    public ExecuteContext getExecuteContext() {
        return this.executeContext;
    }

    public Map<String, Object> getPageData() {
        return this.pageData;
    }

    public Map<String, List<String>> getPageDataKeys() {
        return this.pageDataKeys;
    }

    public Integer getPageCountSize() {
        return this.pageCountSize;
    }

    public Boolean getAllBatch() {
        return this.allBatch;
    }

    public String getRegion() {
        return this.region;
    }

    public Boolean getContent() {
        return this.content;
    }

    public void setActions(final List<SubmitAction> actions) {
        this.actions = actions;
    }

    public void setGroup(final List<AbstractComponent> group) {
        this.group = group;
    }

    public void setPosition(final String position) {
        this.position = position;
    }

    public void setExecuteContext(final ExecuteContext executeContext) {
        this.executeContext = executeContext;
    }

    public void setPageData(final Map<String, Object> pageData) {
        this.pageData = pageData;
    }

    public void setPageDataKeys(final Map<String, List<String>> pageDataKeys) {
        this.pageDataKeys = pageDataKeys;
    }

    public void setPageCountSize(final Integer pageCountSize) {
        this.pageCountSize = pageCountSize;
    }

    public void setAllBatch(final Boolean allBatch) {
        this.allBatch = allBatch;
    }

    public void setRegion(final String region) {
        this.region = region;
    }

    public void setContent(final Boolean content) {
        this.content = content;
    }

}
