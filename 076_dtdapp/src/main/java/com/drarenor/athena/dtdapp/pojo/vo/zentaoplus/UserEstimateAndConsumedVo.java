/*
 * Holds one user's estimate and consumed totals plus per-date breakdowns keyed by date string; id,
 * name and role are fixed at construction.
 */
package com.drarenor.athena.dtdapp.pojo.vo.zentaoplus;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserEstimateAndConsumedVo {
    public UserEstimateAndConsumedVo(int userId, String userName, String role) {
        this.userId = userId;
        this.userName = userName;
        this.role = role;
    }

    private final int userId;
    private final String userName;
    private final String role;
    private double estimate;
    private double consumed;
    /**
     * Both maps keep insertion order; the two totals start at 0.0 and are set separately from the
     * maps.
     */
    private final Map<String, Double> dateEstimate = new LinkedHashMap<>();
    private final Map<String, Double> dateConsumed = new LinkedHashMap<>();
}
