/*
 * Wraps a list of search-info entries together with an Integer status.
 */
package com.drarenor.athena.knowledgegraph.dto.apimgmt;

import java.util.List;
import lombok.Data;

@Data
public class ApiAdvanceSearchResponse {

    private List<ApiAdvanceSearchInfo> response;

    private Integer status;
}
