/*
 * Generic page of results; the all-args constructor takes total, list, page, pageSize, totalPage
 * in that order.
 */
package com.drarenor.athena.knowledgegraph.synonym.domain.po;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageVo<T> {

    private int total;

    private List<T> list;

    private int page;

    private int pageSize;

    private int totalPage;
}
