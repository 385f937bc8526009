/*
 * Lombok data holder that wraps a list of ActivityAccessibleDTO entries under one field.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

import java.util.List;

/**
 * TypeActivitiesAccessibleDTO
 */
@Data
public class TypeActivitiesAccessibleDTO {
    private List<ActivityAccessibleDTO> activityAccessibleList;
}
