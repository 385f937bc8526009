/*
 * Lombok-generated accessors carry a query request made up of the data source, a business-unit
 * string map, fixed data-source parameters, the execute context, paging info, and sort and search
 * condition lists.
 */
package com.drarenor.athena.atdm.datasource.dto;

import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class QueryDataByDataSourceDTO {

    /**
     * 資料來源參數
     */
    private DataSourceDTO dataSource;

    /**
     * 商業組織
     */
    private Map<String, String> businessUnit;

    /**
     *  資料來源固定參數
     */
    private Map<String, Object> parameter;

    /**
     * 執行參數
     */
    private ExecuteContext executeContext;

    /**
     * 分頁參數
     */
    private PageInfo pageInfo;

    /**
     * 排序參數
     */
    private List<Map> sortInfo;

    /**
     * 搜尋條件
     */
    private List<Map> searchInfo;


}
