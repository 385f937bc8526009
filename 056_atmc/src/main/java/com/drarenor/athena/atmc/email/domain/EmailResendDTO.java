/*
 * Resend request naming the email type, process serial number and activity code.
 */
package com.drarenor.athena.atmc.email.domain;

import lombok.Data;

/**
 * EmailResendDTO
 */
@Data
public class EmailResendDTO {
    private String emailType;
    private String processSerialNumber;
    private String activityCode;
}
