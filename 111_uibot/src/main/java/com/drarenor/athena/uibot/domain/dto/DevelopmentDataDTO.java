/*
 * Request carrier with fields that mirror ReportDevelopmentPO's, without its user and key fields.
 */
package com.drarenor.athena.uibot.domain.dto;

import lombok.Data;

@Data
public class DevelopmentDataDTO {
    private String collectionName;
    private String condition;
    private Object data;
    private String mode;
    private String value;
}
