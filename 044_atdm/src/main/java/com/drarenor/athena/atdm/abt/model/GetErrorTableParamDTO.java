/*
 * Holds the masterId and locale that AbtService.getErrorTable takes as separate arguments.
 */
package com.drarenor.athena.atdm.abt.model;

import lombok.Data;

@Data
public class GetErrorTableParamDTO {
    String masterId;
    String locale;
}
