package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

/**
 * PtmSubProjectResponseDTO
 */
@Data
public class PtmSubProjectResponseDTO {
    private String id;
    private String state;
    private String projectCardId;
}
