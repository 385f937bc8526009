/*
 * Request for encryption settings, keyed by activity code.
 */
package com.drarenor.athena.atdm.action.dto.tdd;

import lombok.Data;

@Data
public class EncryptedConfigDTO {

    private String activityCode;
}
