/*
 * Query action naming a data source and its script filters.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;

import lombok.Data;

@Data
public class QueryAction extends Action {
    private String dataSourceName;
    private List<TmScriptFilter> scriptFilters;

    /**
     * Needed because declaring the two-argument constructor removes the implicit no-argument one.
     */
    public QueryAction(){

    }

    /**
     * Stores the given list reference as is.
     */
    public QueryAction(String dataSourceName, List<TmScriptFilter> scriptFilters){
        this.dataSourceName = dataSourceName;
        this.scriptFilters = scriptFilters;
    }

}
