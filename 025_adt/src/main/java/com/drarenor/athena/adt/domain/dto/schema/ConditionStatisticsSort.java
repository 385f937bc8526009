/*
 * Builds a normal-mode sort condition as a map. The sort type is copied from the debug DTO's sort
 * value, and the list of statistical fields starts empty.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import com.drarenor.athena.adt.util.CommonUtil;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.apache.poi.ss.formula.functions.T;

@Data
public class ConditionStatisticsSort implements Serializable {
    private String mode;
    private String statisticalMethod;
    private String type;
    /**
     * T here is the imported POI functions class, not a generic type parameter. The builder only
     * ever sets this to an empty list.
     */
    private List<T> statisticalFields;

    public static Map<String,Object> builderSort(QuerySchemaDebugDTO querySchemaDebugDTO) {
        ConditionStatisticsSort statisticsSort = new ConditionStatisticsSort();

        statisticsSort.setMode("normal");
        statisticsSort.setStatisticalMethod("sort");
        statisticsSort.setStatisticalFields(Lists.newArrayList());
        // The sort value is copied without any check, so a null sort value leaves the type null.
        statisticsSort.setType(querySchemaDebugDTO.getSortValue());
        return CommonUtil.convertObjectToMap(statisticsSort);
    }
}
