/*
 * Lombok @Data type without fields, so instances carry no state.
 */
package com.drarenor.athena.knowledgegraph.dto.report.dataSubscription;

import lombok.Data;

@Data
public class DataSubscriptionTrigger {
}
