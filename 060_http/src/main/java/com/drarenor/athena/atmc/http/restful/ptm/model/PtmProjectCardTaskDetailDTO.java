package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

/**
 * PtmProjectCardTaskDetailDTO
 */
@Data
public class PtmProjectCardTaskDetailDTO {

}
