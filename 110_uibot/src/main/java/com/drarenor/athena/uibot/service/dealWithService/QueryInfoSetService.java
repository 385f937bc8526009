/*
 * Builds the paging query info a grid component carries when the page uses hasNext paging.
 * setQueryInfoData acts only when all three hold: useHasNext is true, paging is configured through
 * pageInfo or a page_size parameter, and the main query result has a total count. It then fills a
 * QueryDTO with sort, search, schema, data source set, parameters and a PageInfo, and stores it on
 * the grid.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.PageInfo;
import com.drarenor.athena.uibot.activity.domain.QueryDTO;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.QueryResultSet;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.springframework.stereotype.Component;

/**
 * <h2>QueryInfo组装</h2>
 */
@Component
public class QueryInfoSetService {

    /**
     * QueryInfo组装
     */
    public void setQueryInfoData(BuildContext buildContext, GridComponent gridComponent) {
        PageDefine pageDefine = buildContext.getPageDefine();
        if (pageDefine != null && pageDefine.getUseHasNext() !=null && pageDefine.getUseHasNext() ) {
            // Paging counts as configured when pageInfo is set or when the parameter map has a
            // page_size key, even one whose value is null.
            if (pageDefine.getPageInfo() != null || (MapUtils.isNotEmpty(pageDefine.getParameter()) && pageDefine.getParameter().containsKey("page_size"))) {
                QueryResultSet dataResult = buildContext.getQueryResultSet();
                // Without a total count from the main query, no query info is set on the grid.
                if(dataResult==null||dataResult.getMainQueryResult()==null || dataResult.getMainQueryResult().getTotalResults()==null){
                    return;
                }
                QueryDTO queryDTO = new QueryDTO();
                if (pageDefine.getSortInfo() != null) {
                    queryDTO.setSortInfo(pageDefine.getSortInfo());
                }
                if (pageDefine.getSearchInfo() != null) {
                    queryDTO.setSearchInfo(pageDefine.getSearchInfo());
                }
                PageInfo pageInfo = new PageInfo();


                // The total is rounded to a whole number before the int cast, so a fractional 41.6
                // becomes 42.
                double totalResults = Math.round(dataResult.getMainQueryResult().getTotalResults());
                int count = (int) Math.floor(totalResults);
                pageInfo.setTotalResults(count);
                // hasNext is true only when the query reports more data and the total is positive;
                // a zero total forces false.
                if (dataResult.getMainQueryResult().isHasNext()) {
                    if (pageInfo.getTotalResults() > 0) {
                        pageInfo.setHasNext(true);
                    }else {
                        pageInfo.setHasNext(false);
                    }
                }else {
                    pageInfo.setHasNext(false);
                }

                /**
                 * 需要在queryDTO中添加 target_schema、pageInfo
                 */
                if (BooleanUtils.isTrue(pageDefine.getUseHasNext())) {
                    queryDTO.setTarget_schema(gridComponent.getSchema());
                    if (pageDefine.getDataSourceSet() != null) {
                        queryDTO.setDataSourceSet(pageDefine.getDataSourceSet());
                    }
                    if (pageDefine.getParameter() != null) {
                        queryDTO.setParameter(pageDefine.getParameter());
                    }
                    queryDTO.setPageInfo(pageInfo);  //turn page
                }
                // The PageInfo is attached before its size and number are filled in below. The
                // QueryDTO holds that same object, so the later setters still reach the grid.
                gridComponent.setQueryInfo(queryDTO);


                // Page size and number come from pageInfo when it is set. Otherwise they come from
                // the page_size and page_no parameters, which default to 20 and 1 when null.
                if (pageDefine.getPageInfo() != null) {
                    pageInfo.setPageSize(pageDefine.getPageInfo().getPageSize());  //turn page
                    pageInfo.setPageNo(pageDefine.getPageInfo().getPageNo());
                }else if (MapUtils.isNotEmpty(pageDefine.getParameter()) ) {
                    Map paras = pageDefine.getParameter();
                    if (paras.get("page_size")!=null) {
                        // Parameter values are parsed from their string form and rounded, so "2.5"
                        // gives 3; a non-numeric value makes Double.valueOf throw
                        // NumberFormatException.
                        double pageSize = Math.round(Double.valueOf(paras.get("page_size").toString()));
                        int size = (int) Math.floor(pageSize);
                        pageInfo.setPageSize(size);  //turn page
                    }else {
                        pageInfo.setPageSize(20);
                    }
                    if (paras.get("page_no")!=null) {
                        double pageNo = Math.round(Double.valueOf(paras.get("page_no").toString()));
                        int no = (int) Math.floor(pageNo);
                        pageInfo.setPageNo(no);  //turn page
                    }else {
                        pageInfo.setPageNo(1);
                    }
                }

            }
        }

    }


}
