/*
 * Contract that returns the list of best show rules for one execution, given only the
 * ExecuteContext.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.show.assistant.ExecuteContext;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataBestShowRule;

import java.util.List;

public interface AgileDataBestShowRuleService {

    List<AgileDataBestShowRule> getBestShowRules(ExecuteContext executeContext);

}
