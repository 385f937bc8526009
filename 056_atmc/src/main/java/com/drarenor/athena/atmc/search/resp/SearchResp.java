/*
 * One search result item: a type string, a code and a subReport flag.
 */
package com.drarenor.athena.atmc.search.resp;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

/**
 * SearchResp
 */
@Data
public class SearchResp {
    private String type;
    private Boolean subReport;
    private String code;
}
