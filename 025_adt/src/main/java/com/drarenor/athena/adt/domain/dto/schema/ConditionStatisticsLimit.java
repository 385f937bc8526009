/*
 * Builds a head-direction limit condition as a map, with a fixed "limit" method, a start position
 * of 0 and an end position taken from the debug DTO's limit value.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import com.drarenor.athena.adt.util.CommonUtil;
import lombok.Data;

import java.io.Serializable;
import java.util.Map;

@Data
public class ConditionStatisticsLimit implements Serializable {
    private String statisticalMethod;
    private String startPos;
    private String endPos;
    private String direction;

    /**
     * A non-numeric or null limit value throws NumberFormatException. For example, a limit of "10"
     * gives an end position of "9", which covers positions 0 to 9.
     */
    public static Map<String,Object> builderLimit(QuerySchemaDebugDTO querySchemaDebugDTO) {
        ConditionStatisticsLimit limit = new ConditionStatisticsLimit();

        // end position is inclusive, so it is one less than the limit
        String limitValue = String.valueOf(Integer.parseInt(querySchemaDebugDTO.getLimitValue()) -1);
        limit.setStatisticalMethod( "limit");
        limit.setStartPos("0");
        limit.setEndPos(limitValue);
        limit.setDirection("head");
        return CommonUtil.convertObjectToMap(limit);
    }
}
