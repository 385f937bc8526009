/*
 * Holds a user's totals on one project plus per-date estimate and consumed maps; project name, id
 * and the start and end strings are fixed at construction.
 */
package com.drarenor.athena.dtdapp.pojo.vo.zentaoplus;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserProjectConsumedVo {
    /**
     * The name comes before the id here, unlike ProjectConsumedVo, so argument order matters at
     * call sites.
     */
    public UserProjectConsumedVo(String projectName, int projectId, String started, String ended) {
        this.projectName = projectName;
        this.projectId = projectId;
        this.started = started;
        this.ended = ended;
    }

    private final String projectName;
    private final int projectId;
    private final String started;
    private final String ended;
    private double estimate;
    private double consumed;
    private final Map<String, Double> dateEstimate = new LinkedHashMap<>();
    private final Map<String, Double> dateConsumed = new LinkedHashMap<>();
}
