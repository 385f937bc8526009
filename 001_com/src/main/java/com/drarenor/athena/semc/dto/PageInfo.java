/*
 * Paging numbers for ResponseBody; the two factories differ only in whether totalCount is set.
 */
package com.drarenor.athena.semc.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class PageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pageNo;

    private Integer pageSize;

    private Integer totalCount;

    /**
     * totalCount stays null here.
     */
    public static PageInfo getPageInfo(Integer pageNo, Integer pageSize) {
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageNo(pageNo);
        pageInfo.setPageSize(pageSize);
        return pageInfo;
    }

    /**
     * For example, (2, 20, 45) gives pageNo 2, pageSize 20 and totalCount 45.
     */
    public static PageInfo getPageInfo(Integer pageNo, Integer pageSize, Integer totalCount) {
        PageInfo pageInfo = getPageInfo(pageNo, pageSize);
        pageInfo.setTotalCount(totalCount);
        return pageInfo;
    }
}
