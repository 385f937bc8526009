/*
 * Declares one operation that syncs a solution plan, taking an isPublish flag alongside it.
 */
package com.drarenor.athena.service.assembly;

import com.drarenor.athena.bo.assembly.SolutionPlan;

public interface CommodityService {
    void syncSolutionPlan(boolean isPublish, SolutionPlan solutionPlan);
}
