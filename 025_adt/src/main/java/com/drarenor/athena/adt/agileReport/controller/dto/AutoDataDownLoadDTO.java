/*
 * Lombok-generated accessors carry a download outcome: result flag, message, URL and date strings.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

@Data
public class AutoDataDownLoadDTO {

    private Boolean result;

    private String message;

    private String downLoadUrl;

    private String createData;

    private String expireData;

    private String limitDay;

}
