/*
 * Holds one summary flag as a primitive boolean, so it defaults to false and its getter is
 * isSummary.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmSummaryFieldDTO
 */
@Data
public class TmSummaryFieldDTO {
    private boolean summary;
}
