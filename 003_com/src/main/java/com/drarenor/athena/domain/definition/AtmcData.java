/*
 * Pairs an athenaKey string with a proVarKey string.
 */
package com.drarenor.athena.domain.definition;

import lombok.Data;

@Data
public class AtmcData {

    private String athenaKey;

    private String proVarKey;
}
