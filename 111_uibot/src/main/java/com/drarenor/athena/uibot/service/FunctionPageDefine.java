/*
 * Page definition extended with an action id, an edit flag, a category, referenced report
 * parameters and an id; because callSuper is true, equals and hashCode also take PageDefine's
 * fields into account.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.activity.ReferenceReportParameter;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import lombok.EqualsAndHashCode;

import java.util.List;

import lombok.Data;

@Data
@EqualsAndHashCode(callSuper = true)
public class FunctionPageDefine extends PageDefine {
    private String actionId;
    private Boolean canEdit;
    private String category;
    private List<ReferenceReportParameter> referenceReportParameters;
    private Object uniqueId;
}
