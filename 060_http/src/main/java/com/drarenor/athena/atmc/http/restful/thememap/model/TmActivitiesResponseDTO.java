/*
 * Wraps the list of activity definitions returned for a task; the list may be null.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

import java.util.List;

/**
 * TmActivitiesResponseDTO
 */
@Data
public class TmActivitiesResponseDTO {
    private List<TmActivityResponseDTO> activities;
}
