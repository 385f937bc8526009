/*
 * Splits a debug or parameter question that has already been cut into parts. The first part is the
 * question, the second the limit, the third the sort, and every part after the first is also
 * copied into params.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 调试模式提问 "问题*条数*排序" 的拆分结果
 */
@Data
public class QuerySchemaDebugDTO {

    private String question;

    private String limitValue;

    private String sortValue;

    private List<String> params;

    /**
     * For parts ["sales", "10", "desc"] this gives question "sales", limitValue "10", sortValue
     * "desc" and params ["10", "desc"]. Missing positions become null. params is a fresh copy, so
     * later edits to partList do not reach it. A null partList throws.
     */
    public static QuerySchemaDebugDTO builderDebugByParams(List<String> partList) {
        QuerySchemaDebugDTO dto = new QuerySchemaDebugDTO();
        dto.setQuestion(partList.size() > 0 ? partList.get(0) : null);
        dto.setLimitValue(partList.size() > 1 ? partList.get(1) : null);
        dto.setSortValue(partList.size() > 2 ? partList.get(2) : null);
        dto.setParams(partList.size() > 1 ? new ArrayList<>(partList.subList(1, partList.size())) : new ArrayList<>());
        return dto;
    }

    /**
     * Uses the same split without limit and sort. ["sales"] yields question "sales" and an empty
     * params list, never null; an empty partList yields a null question.
     */
    public static QuerySchemaDebugDTO builderParamByParams(List<String> partList) {
        QuerySchemaDebugDTO dto = new QuerySchemaDebugDTO();
        dto.setQuestion(partList.size() > 0 ? partList.get(0) : null);
        dto.setParams(partList.size() > 1 ? new ArrayList<>(partList.subList(1, partList.size())) : new ArrayList<>());
        return dto;
    }
}
