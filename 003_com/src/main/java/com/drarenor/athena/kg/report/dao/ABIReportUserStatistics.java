/*
 * Per-user record: tenant and user ids, untyped tenant and user names, opening start and close
 * dates held as strings, and a proportion string.
 */
package com.drarenor.athena.kg.report.dao;

import lombok.Data;

@Data
public class ABIReportUserStatistics {

    private String openingCloseDate;

    private String userId;

    private String openingStartDate;

    private Object tenantName;

    private String tenantId;

    private String proportion;

    private Object userName;
}
