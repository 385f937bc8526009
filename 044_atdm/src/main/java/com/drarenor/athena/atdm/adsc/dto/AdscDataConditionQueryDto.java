/*
 * Carries a condition query, made of an execution context, a list of field names and a list of raw
 * search maps. Lombok generates accessors and both constructors, and the class is Serializable.
 */
package com.drarenor.athena.atdm.adsc.dto;

import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Adsc条件查询Dto
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdscDataConditionQueryDto implements Serializable {

    private ExecuteContext executeContext;
    private List<String> conditionFileds;
    private List<Map> searchInfo;
}
