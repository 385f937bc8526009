/*
 * Plain holder that pairs a string type with a string code.
 */
package com.drarenor.athena.atmc.http.domain.search;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

/**
 * SearchPojo
 */
@Data
public class SearchPojo {
    private String type;
    private String code;
}
