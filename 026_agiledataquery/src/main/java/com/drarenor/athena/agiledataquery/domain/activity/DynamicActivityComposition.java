/*
 * Lombok data holder extending CodedEntity with a condition list, a formula string and a flow id;
 * equality skips inherited CodedEntity fields.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import com.drarenor.athena.agiledataquery.domain.CodedEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class DynamicActivityComposition extends CodedEntity {
    private List<DynamicActivityCompositionConditionVO> conditions;
    private String idFormula;
    private String flowId;
}
