/*
 * An email id paired with a state string.
 */
package com.drarenor.athena.atmc.email.domain;

import lombok.Data;

/**
 * EmailTemplateStateDTO
 */
@Data
public class EmailTemplateStateDTO {
    private String emailId;
    private String state;
}
