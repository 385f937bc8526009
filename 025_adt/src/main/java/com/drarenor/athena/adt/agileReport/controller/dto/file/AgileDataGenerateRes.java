/*
 * Response that carries the status, error message, links, name, dates and page size of a ppt as
 * plain strings, with accessors generated by Lombok.
 */
package com.drarenor.athena.adt.agileReport.controller.dto.file;

import lombok.Data;

@Data
public class AgileDataGenerateRes {

    private String pptStatus;

    private String errMessage;

    private String pptUrl;

    private String pptPreviewUrl;

    private String pptDocId;

    private String pptName;

    /**
     * The dates are strings, so the code that fills them sets their format.
     */
    private String createDate;

    private String expireDate;

    private String pptPageSize;
}
