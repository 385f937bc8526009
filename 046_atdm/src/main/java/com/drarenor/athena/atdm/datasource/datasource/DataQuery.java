/*
 * Bundles the arguments of a data source query, namely the execute context, parameters, paging,
 * sort and search lists and a row-size type, so they can be built with Lombok's builder or
 * constructors.
 */
package com.drarenor.athena.atdm.datasource.datasource;

import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DataQuery {

    private ExecuteContext executeContext;

    private Map<String, Object> parameter;

    private PageInfo pageInfo;

    private List<Map> sortInfo;

    private List<Map> searchInfo;

    private String rowSizeType;
}
