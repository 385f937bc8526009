/*
 * Generic page envelope holding the page number, size, total count, a hasNext flag and the items,
 * which sit in a field named project.
 */
package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PageVO<T> implements Serializable {
    private Long page;
    private Long size;
    private Long total;
    private Boolean hasNext;
    private List<T> project;
}
