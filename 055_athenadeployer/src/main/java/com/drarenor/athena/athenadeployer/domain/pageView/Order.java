/*
 * Empty @Data type: it has nothing to get or set and no state per instance.
 */
package com.drarenor.athena.athenadeployer.domain.pageView;

import lombok.Data;

@Data
public class Order {
}
