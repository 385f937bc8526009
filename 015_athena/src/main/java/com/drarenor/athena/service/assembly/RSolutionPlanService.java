/*
 * Declares the read operations over solution plans: a paginated list driven by a page request
 * condition, lists filtered by app type integers, one plan per app type, lists keyed by string for
 * given designer ids, a detail record by a non-blank id, and a URL string resolved from a URL DTO.
 */
package com.drarenor.athena.service.assembly;

import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.solution.RSolutionPlanPageQo;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanDetailDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanListDTO;
import com.drarenor.athena.dto.common.UrlDTO;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Map;

public interface RSolutionPlanService {

    Pagination<SolutionPlanListDTO> list(PageReqCondition<RSolutionPlanPageQo> pageQo);

    List<SolutionPlanListDTO> findByAppTypeOrAll(List<Integer> appType);

    /**
     * Overload that adds a flag saying whether retired plans are included.
     */
    List<SolutionPlanListDTO> findByAppTypeOrAll(List<Integer> appType, boolean includeRetired);

    String resolveSsoUrl(UrlDTO dto);

    SolutionPlan findByAppType(Integer appType);

    Map<String, List<SolutionPlanListDTO>> findBaseListByDesignerId(List<String> designerIds);

    SolutionPlanDetailDTO findDetailById(@NotBlank String solutionId);
}
