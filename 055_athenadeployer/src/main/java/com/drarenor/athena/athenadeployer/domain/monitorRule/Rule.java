/*
 * Declares no fields, so its Lombok @Data methods have no properties to cover.
 */
package com.drarenor.athena.athenadeployer.domain.monitorRule;

import lombok.Data;

@Data
public class Rule {
}
