/*
 * Search input holding a name and an integer type code.
 */
package com.drarenor.athena.atmc.search.req;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

/**
 * SearchReq
 */
@Data
public class SearchReq {
    private String name;
    private Integer type;
}
