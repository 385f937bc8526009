/*
 * Lombok-generated data holder for one activity: its id, its name and an integer sequence.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

@Data
public class TmSolveActivtityDTO {
    private String activityId;
    private String activityName;
    private int sequence;
}
