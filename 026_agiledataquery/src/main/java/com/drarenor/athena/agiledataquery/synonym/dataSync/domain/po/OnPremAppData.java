/*
 * Carries database, product, instance and tenant identifiers as strings; Lombok @Data generates
 * getters, setters, equals, hashCode and toString.
 */
package com.drarenor.athena.agiledataquery.synonym.dataSync.domain.po;

import lombok.Data;

@Data
public class OnPremAppData {
    private String chatBIDbName;
    private String chatBIProductCode;
    private String chatBIInstanceInfo;
    private String chatBIInstanceId;
    private String chatBIobName;
    private String tenantId;
}
