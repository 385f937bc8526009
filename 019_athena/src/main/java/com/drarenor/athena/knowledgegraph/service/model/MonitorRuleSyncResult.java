/*
 * Lombok holder of a sync outcome: a result string with an untyped transaction id and error.
 */
package com.drarenor.athena.knowledgegraph.service.model;

import lombok.Data;

@Data
public class MonitorRuleSyncResult {

    private String result;

    private Object transactionId;

    private Object errorMessage;
}
