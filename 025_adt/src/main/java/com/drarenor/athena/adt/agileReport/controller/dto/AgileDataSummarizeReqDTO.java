/*
 * Request carrying a snapshot id and a language, with Lombok-generated accessors.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

@Data
public class AgileDataSummarizeReqDTO {

    private String snapshotId;

    private String lang;
}
