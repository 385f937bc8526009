/*
 * Carries the paging state of a list result. Chained setters return this, so several calls can be
 * strung together.
 */
package com.drarenor.athena.uibot.meta.activity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * Page help data
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class PageInfo {

    private boolean hasNext;

    @Builder.Default
    private Integer pageNo=1;

    @Builder.Default
    private Integer pageSize=50;

    private Integer pageCount;

    private Integer totalResults;

    private List<Long> pageSizeOptions;

    /**
     * Jackson ignores this flag, so it never appears in serialized paging data.
     */
    @JsonIgnore
    private boolean pagingConfigOnTable;

}
