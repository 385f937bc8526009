/*
 * Pairs a proVarKey with an athenaKey, and Lombok generates accessors and equality.
 */
package com.drarenor.athena.agiledataquery.domain.definition;

import lombok.Data;

@Data
public class AtmcData {
  private String proVarKey;
  private String athenaKey;
}
