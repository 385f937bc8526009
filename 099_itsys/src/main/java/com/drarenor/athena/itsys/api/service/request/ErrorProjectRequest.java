/*
 * Query for error projects. projectCode must be non-blank and both dates must be present, read and
 * written as "yyyy-MM-dd HH:mm:ss"; ruleCode, detectDataName and detectData are optional.
 */
package com.drarenor.athena.itsys.api.service.request;

import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

@Data
public class ErrorProjectRequest {

    @NotBlank
    private String projectCode;

    @NotNull
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startDate;

    @NotNull
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endDate;

    private String ruleCode;

    private String detectDataName;

    private List<String> detectData;
}
