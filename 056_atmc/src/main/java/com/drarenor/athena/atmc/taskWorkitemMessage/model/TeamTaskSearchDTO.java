/*
 * Carries a query string and a list of personnel structures; Lombok @Data generates accessors,
 * equals and hashCode.
 */
package com.drarenor.athena.atmc.taskWorkitemMessage.model;

import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import lombok.Data;

import java.util.List;

/**
 * TeamTaskSearchDTO
 */
@Data
public class TeamTaskSearchDTO {
    private String queryParam;
    private List<PersonnelStructureDTO> personnelStructures;
}
