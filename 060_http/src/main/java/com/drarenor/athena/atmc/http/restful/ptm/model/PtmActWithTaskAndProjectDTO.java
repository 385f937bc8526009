package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

/**
 * PtmActWithTaskAndProjectDTO
 */
@Data
public class PtmActWithTaskAndProjectDTO {

}
