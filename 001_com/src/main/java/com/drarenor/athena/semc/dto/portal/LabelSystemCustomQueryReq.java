/*
 * Paged query request whose page number, page size and layout flag must be non-null.
 */
package com.drarenor.athena.semc.dto.portal;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LabelSystemCustomQueryReq {

    @NotNull(message = "page number cannot be empty")
    private Integer pageNum;

    @NotNull(message = "page size cannot be empty")
    private Integer pageSize;

    @NotNull(message = "portal layout query cannot be empty")
    private Integer isLayout;

    private QueryCondition queryCondition;

    @Data
    public static class QueryCondition {

        private String nameZh;

        private Integer validStatus;

        private List<Integer> dataCategory;

    }
}
