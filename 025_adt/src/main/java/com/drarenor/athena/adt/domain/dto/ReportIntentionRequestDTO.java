/*
 * Holds a performer, report time and keyword as plain strings.
 */
package com.drarenor.athena.adt.domain.dto;

import lombok.Data;

@Data
public class ReportIntentionRequestDTO {

    private String performerId;

    private String reportTime;

    private String keyword;
}
