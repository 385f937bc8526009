/*
 * Plain holder of submit actions and an open map of extra settings. It has no equals override and
 * is not Serializable, so two instances are equal only if they are the same object.
 */
package com.drarenor.athena.atdm.datasource.domain;

import java.util.List;
import java.util.Map;

public class StatementConfig {
    // 执行指定配置
    private List<SubmitAction> submitActions;

    // 扩展字段
    private Map<String, Object> extendedFields;

    public List<SubmitAction> getSubmitActions() {
        return this.submitActions;
    }

    public Map<String, Object> getExtendedFields() {
        return this.extendedFields;
    }

    public void setSubmitActions(final List<SubmitAction> submitActions) {
        this.submitActions = submitActions;
    }

    public void setExtendedFields(final Map<String, Object> extendedFields) {
        this.extendedFields = extendedFields;
    }
}
