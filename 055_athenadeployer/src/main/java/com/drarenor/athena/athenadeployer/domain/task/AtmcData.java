/*
 * Lombok data holder pairing a proVarKey string with an athenaKey string.
 */
package com.drarenor.athena.athenadeployer.domain.task;

import lombok.Data;

@Data
public class AtmcData {
    private String proVarKey;
    private String athenaKey;
}
