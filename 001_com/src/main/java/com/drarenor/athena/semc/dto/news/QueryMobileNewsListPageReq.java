/*
 * Carries the sorting, filtering and paging parameters of a mobile news list request, checked by
 * Bean Validation before use.
 */
package com.drarenor.athena.semc.dto.news;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class QueryMobileNewsListPageReq implements Serializable {

    private static final long serialVersionUID = -6997413038121204708L;

    /**
     * Must be present and between 1 and 4 inclusive, so 0 or 5 fails validation.
     */
    @NotNull(message = "sortType can not be null")
    @Range(min = 1,max = 4,message = "sortType is illegal")
    private Integer sortType;

    private String orderByRule;

    private Long newsTypeId;

    private String effectiveTimeStart;

    private String effectiveTimeEnd;

    private Boolean attachmentFlag = null;

    @Min(value = 1,message = "the pageNum can not less than 1")
    private Integer pageNum = 1;

    @Min(value = 1,message = "the pageSize can not less than 1")
    private Integer pageSize = 10;

    private List<Long> newsTypeIdList;

    private String keyword;

}
