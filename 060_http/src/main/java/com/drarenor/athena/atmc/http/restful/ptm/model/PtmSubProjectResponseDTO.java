/*
 * Holds a sub-project's numeric id, its state as a String and the id of its project card.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

/**
 * PtmSubProjectResponseDTO
 */
@Data
public class PtmSubProjectResponseDTO {
    private Long id;
    private String state;
    private Long projectCardId;
}
