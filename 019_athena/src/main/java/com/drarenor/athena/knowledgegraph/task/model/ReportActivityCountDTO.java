/*
 * Groups a list of count entries under one applyTo string, with Lombok getters and setters but no
 * equals or hashCode.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReportActivityCountDTO {

    private String applyTo;

    private List<ReportActivityCountDataDTO> data;

}
