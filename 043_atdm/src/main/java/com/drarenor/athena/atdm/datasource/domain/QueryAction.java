/*
 * Query step that names one data source and its script filters, on top of the fields inherited
 * from Action.
 */
package com.drarenor.athena.atdm.datasource.domain;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Without callSuper, Lombok's toString, equals and hashCode use only the two fields declared here,
 * so instances that differ only in inherited Action fields compare equal.
 */
@ToString
@EqualsAndHashCode
public class QueryAction extends Action{
    private String dataSourceName;
    private List<TmScriptFilter> scriptFilters;

    public String getDataSourceName() {
        return this.dataSourceName;
    }

    public List<TmScriptFilter> getScriptFilters() {
        return this.scriptFilters;
    }

    public void setDataSourceName(final String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public void setScriptFilters(final List<TmScriptFilter> scriptFilters) {
        this.scriptFilters = scriptFilters;
    }

    public QueryAction() {
    }

    public QueryAction(final String dataSourceName, final List<TmScriptFilter> scriptFilters) {
        this.dataSourceName = dataSourceName;
        this.scriptFilters = scriptFilters;
    }
}
