/*
 * Declares fetching data for one solution-step metric, using the step context, and returning the
 * result as a MetricResultVo.
 */
package com.drarenor.athena.executionengine.service.facade.data;

import com.drarenor.athena.executionengine.core.container.SolutionStepContext;
import com.drarenor.athena.executionengine.model.solutionStep.SolutionStepMetric;
import com.drarenor.athena.executionengine.vo.MetricResultVo;

public interface IScraper {

	MetricResultVo fetchData(SolutionStepMetric solutionStepMetric, SolutionStepContext solutionStepContext);
}
