package com.drarenor.athena.agiledataquery.domain.definition.actions;

import lombok.Data;

import java.util.List;

/**
 * Go to the switchbox structure
 *
 */
@Data
public class SwitchBox {
    /** Switch branch */
    private List<CaseValue> caseWhen;
    /** pull data */
    private DataField pulling;
}
