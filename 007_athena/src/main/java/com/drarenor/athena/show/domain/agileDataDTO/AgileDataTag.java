/*
 * Carries field tags as untyped maps, one map per field.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class AgileDataTag {

    /**
     * 各字段的标签：field、businessType、decimalRule、explanation、dataUnit
     */
    private List<Map<String, Object>> fields;
}
