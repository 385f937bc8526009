/*
 * Base info for a solution plan: id, name, type, icon and status.
 */
package com.drarenor.athena.dto.assembly.solution;

import lombok.Data;

@Data
public class SolutionPlanBaseDTO {

    private String id;
    private String name;
    private String type;
    private String icon;
    private String status;
}
