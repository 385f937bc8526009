/*
 * The payload is typed Object, so any value can travel with the page numbers.
 */
package com.drarenor.athena.semc.common;

import com.drarenor.athena.semc.dto.PageInfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A page of data with its paging information.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResponseBody {

    private Object data;

    private PageInfo pageInfo;

    /**
     * Shorthand for the all-args constructor: it sets data and pageInfo in that order and copies
     * nothing.
     */
    public static ResponseBody getInstance(Object data, PageInfo pageInfo) {
        return new ResponseBody(data, pageInfo);
    }
}
