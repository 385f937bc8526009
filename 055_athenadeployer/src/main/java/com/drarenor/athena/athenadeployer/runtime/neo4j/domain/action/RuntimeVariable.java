/*
 * Empty @Data type: it has nothing to get or set and no state per instance.
 */
package com.drarenor.athena.athenadeployer.runtime.neo4j.domain.action;

import lombok.Data;

@Data
public class RuntimeVariable {
}
