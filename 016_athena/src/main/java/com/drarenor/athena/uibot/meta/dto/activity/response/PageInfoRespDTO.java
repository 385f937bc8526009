/*
 * Holds paging state for a response. The no-argument constructor starts at page 1 with 50 rows,
 * while the all-arguments constructor sets every field itself.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class PageInfoRespDTO {

    private boolean hasNext;
    private Integer pageNo = 1;
    private Integer pageSize = 50;
    private Integer pageCount;
    private Integer totalResults;
    private List<Long> pageSizeOptions;
    /**
     * This flag is not written to the JSON output.
     */
    @JsonIgnore
    private boolean pagingConfigOnTable;

}
