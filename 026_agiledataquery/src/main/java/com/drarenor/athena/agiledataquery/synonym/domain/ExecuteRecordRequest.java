/*
 * Request body carrying only the tenant id for execute records.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import lombok.Data;

@Data
public class ExecuteRecordRequest {

    private String tenantId;
}
