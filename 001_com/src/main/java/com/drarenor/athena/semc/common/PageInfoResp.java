/*
 * A page of results of type T together with its paging numbers; Lombok @Data generates accessors,
 * equals, hashCode and toString. totalPages is stored beside totalRecords and pageSize, and
 * nothing here derives it from them.
 */
package com.drarenor.athena.semc.common;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PageInfoResp<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pageNo;

    private Integer pageSize;

    private Integer totalRecords;

    private Integer totalPages;

    private List<T> list;
}
