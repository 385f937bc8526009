/*
 * Contract for design-side solution plans: paged and id lookups, code-to-id resolution, saving
 * with code and name checks, deleting, the publish, take-down and launch state changes, and an IAM
 * application existence check by code.
 */
package com.drarenor.athena.service.assembly;

import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanDetailDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanListDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanPageQo;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanSaveDTO;

import java.util.List;

/**
 * 设计时解决方案
 */
public interface DSolutionPlanService {

    Pagination<SolutionPlanListDTO> findList(PageReqCondition<SolutionPlanPageQo> pageReqCondition);

    List<SolutionPlanListDTO> findBaseListById(List<String> ids);

    List<SolutionPlan> findByIds(List<String> ids);

    SolutionPlanDetailDTO findDetailById(String id);

    /**
     * 按编码查主键，不存在时为 null
     */
    String findIdByKey(String type);

    /**
     * DSolutionPlanServiceImpl's save already rejects a duplicate code or name and fills status
     * and app type when they are absent.
     */
    SolutionPlan save(SolutionPlanSaveDTO param);

    /**
     * 编码、名称重复时报错后保存
     */
    void saveWithCheck(SolutionPlanSaveDTO param);

    void deleteById(String id);

    void publish(String id);

    void takeDown(String id);

    void launch(String id);

    boolean validateUnique(String code, String name, String excludeObjectId);

    /**
     * Asks the IAM application service whether an application with this code exists.
     */
    Boolean checkIamExists(String type);
}
