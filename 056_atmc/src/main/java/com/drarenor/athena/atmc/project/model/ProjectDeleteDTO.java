/*
 * Request to delete a project, identified by its process serial number.
 */
package com.drarenor.athena.atmc.project.model;

import lombok.Data;

/**
 * ProjectDeleteDTO
 */
@Data
public class ProjectDeleteDTO {
    private String processSerialNumber;
}
