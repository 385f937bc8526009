/*
 * Contract for resolving the relative URL of a BPM service invocation type.
 */
package com.drarenor.athena.atdm.activity.service;

public interface BpmTaskParser {
    String getRelativeUrl(BpmServiceInvokeType bpmServiceInvokeType);
}
