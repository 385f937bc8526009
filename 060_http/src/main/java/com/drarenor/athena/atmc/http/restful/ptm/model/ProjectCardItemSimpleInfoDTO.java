/*
 * Describes a project card by id, names and person in charge, and nests the card's backlog items;
 * Lombok generates accessors and toString.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;
import lombok.ToString;

import java.util.List;

@Data
@ToString
public class ProjectCardItemSimpleInfoDTO {
    private Long id;

    private String projectName;

    private String projectDefName;

    private String personInCharge;

    private String personInChargeName;
    private List<BacklogItemSimpleInfoDTO> backlogs;
}
