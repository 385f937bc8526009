/*
 * Plain holder for one data state: its code, filter code, submit and abort actions, summary fields
 * and settings. Lombok generates accessors, value equality and toString, a builder, and both
 * no-argument and all-argument constructors, so it can be built fluently or filled field by field.
 */
package com.drarenor.athena.atdm.activity.domain;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import net.sf.json.JSONObject;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class TmDataState {
    private String code;
    private String dataFilterCode;
    private List<TmAction> submitActions;
    private Map<String, Object> extendedFields;
    private Boolean multipleSelectMerge;
    private List<TmSummaryField> summaryFields;
    private JSONObject settings;
    TmAction abortTaskAction;
    private List<String> submitSchemas;
}
