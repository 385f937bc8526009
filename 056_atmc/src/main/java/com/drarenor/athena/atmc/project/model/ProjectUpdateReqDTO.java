package com.drarenor.athena.atmc.project.model;

import lombok.Data;

/**
 * ProjectUpdateReqDTO
 */
@Data
public class ProjectUpdateReqDTO {

}
