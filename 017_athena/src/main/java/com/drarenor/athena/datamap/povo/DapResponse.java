/*
 * Lombok wrapper holding a list of API advanced-search info entries.
 */
package com.drarenor.athena.datamap.povo;

import com.drarenor.athena.knowledgegraph.dto.apimgmt.ApiAdvanceSearchInfo;
import java.util.List;
import lombok.Data;

@Data
public class DapResponse {

    private List<ApiAdvanceSearchInfo> response;
}
