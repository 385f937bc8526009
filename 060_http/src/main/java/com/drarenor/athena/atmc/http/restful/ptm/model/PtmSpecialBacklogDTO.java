package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

/**
 * PtmSpecialBacklogDTO
 */
@Data
public class PtmSpecialBacklogDTO {

}
