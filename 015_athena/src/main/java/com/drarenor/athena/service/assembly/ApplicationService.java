/*
 * Declares one operation that builds an application from an endpoint and a solution plan,
 * returning a Long.
 */
package com.drarenor.athena.service.assembly;

import com.drarenor.athena.bo.assembly.SolutionPlan;

public interface ApplicationService {

    Long createApplication(String endPoint, SolutionPlan solutionPlan);
}
