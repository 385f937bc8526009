/*
 * Base record that the report Mongo records here extend, sharing id, creator, status, effective
 * flag and business key; @SuperBuilder lets subclass builders set these fields.
 */
package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoPO {
    private Long uniqueId;
    private String createUser;
    private String status;
    private Boolean effective;
    private String bussinessKey;
}
