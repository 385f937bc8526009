package com.drarenor.athena.agiledataquery.domain;

import lombok.Data;

@Data
public class DomainEntity {

    private String version;

    private String customerServiceCode;

    private String tenantId;

    private String tenantName;

    /** the business key of the entity; none for entities without one */
    public String entityBizCode() {
        // Fixed null in this class, so callers must handle a missing key.
        return null;
    }
}
