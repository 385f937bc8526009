/*
 * Holds a single description string for an operation.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

/**
 * TmOperationDTO
 */
@Data
public class TmOperationDTO {
    private String description;
}
