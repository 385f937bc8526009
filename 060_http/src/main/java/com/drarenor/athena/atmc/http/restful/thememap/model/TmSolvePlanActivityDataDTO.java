/*
 * Wraps a list of activity entries so they are carried as one object.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.List;

import lombok.Data;

@Data
public class TmSolvePlanActivityDataDTO {
    private List<TmSolveActivtityDTO> activities;
}
