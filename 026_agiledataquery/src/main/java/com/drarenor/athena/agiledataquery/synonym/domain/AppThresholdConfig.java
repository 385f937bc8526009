/*
 * Per-app threshold with billing fields, stored in the "agiledata_appthresholdconfig" collection;
 * Lombok generates a builder, both constructors and chainable setters.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
@Document(collection = "agiledata_appthresholdconfig")
public class AppThresholdConfig {
    @Id
    private String id;
    private String appName;
    /**
     * This is a primitive int, so it is 0 when never set.
     */
    private int threshold;
    private String appCode;
    private String payType;
    private String billingGoodsId;
    private Boolean countRemind;
    private String tenantId;
}
