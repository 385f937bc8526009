/*
 * Holds a project's estimate and consumed totals; id and name are fixed at construction, while
 * both totals start at 0.0 and are set later.
 */
package com.drarenor.athena.dtdapp.pojo.vo.zentaoplus;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProjectConsumedVo {

    public ProjectConsumedVo(int projectId, String projectName) {
        this.projectId = projectId;
        this.projectName = projectName;
    }

    private final int projectId;
    private final String projectName;
    private double estimate;
    private double consumed;
}
