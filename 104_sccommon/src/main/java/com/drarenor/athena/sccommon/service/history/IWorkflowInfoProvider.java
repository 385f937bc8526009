/*
 * Supplies the wid and rid values that the provider-based IHistoryService.log reads.
 */
package com.drarenor.athena.sccommon.service.history;

public interface IWorkflowInfoProvider {
    String getWid();
    String getRid();
}
