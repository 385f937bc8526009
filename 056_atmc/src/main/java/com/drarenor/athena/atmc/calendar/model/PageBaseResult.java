/*
 * Generic over the row type T; the all-args constructor takes total first, then list.
 */
package com.drarenor.athena.atmc.calendar.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页结果：总笔数与当页资料
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageBaseResult<T> {
    private long total;
    private List<T> list;
}
