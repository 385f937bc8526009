/*
 * Lombok generates accessors, equality and toString for a query action that adds a data source
 * name and script filters to Action; the all-args constructor takes only these two fields.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class QueryAction extends Action {

    /**
     * 查询类行为 需要 关联 的数据源
     */
    private String dataSourceName;

    /**
     * 脚本 过滤器
     */
    private List<TmScriptFilter> scriptFilters;
}
