/*
 * Links an activity, app and product code to the dynamic condition deciding whether the activity
 * is visible.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import com.drarenor.athena.domain.monitorRule.DynamicCondition;

import lombok.Data;

@Data
public class ActivityVisibleConfig {
    private String activityCode;
    private String appCode;
    private String productCode;
    private DynamicCondition acitvityVisibleCondition;
}
