/*
 * Holds a member's totals plus per-date estimate and consumed values keyed by date string; name
 * and role stay settable, while the two final maps are filled only through their getters.
 */
package com.drarenor.athena.dtdapp.pojo.vo.zentaoplus;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProjectTeamDetailVo {
    private String userName;
    private String role;
    private double estimate;
    private double consumed;
    private final Map<String, Double> dateEstimate = new LinkedHashMap<>();
    private final Map<String, Double> dateConsumed = new LinkedHashMap<>();


    public ProjectTeamDetailVo(String userName, String role) {
        this.userName = userName;
        this.role = role;
    }

}
