/*
 * Solution plan data operations: lookup by id, code, name or designer, paging, key checks, chunked
 * id reads and app type numbering. Every implementation reaches storage through getDecorator,
 * which asks PublishableContext at each call, so the store a method touches depends on that
 * context at the moment of the call.
 */
package com.drarenor.athena.dao.mongodao.assembly;

import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanListDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanPageQo;
import com.drarenor.athena.mongodb.repository.MongoUserRepositoryDecorator;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 解决方案数据层；设计时与运行时由 PublishableContext 选择的 decorator 决定
 */
public interface DSolutionMongoDao {

    /**
     * The decorator is fetched on every call, not cached, so a context switch takes effect on the
     * next operation.
     */
    default MongoUserRepositoryDecorator getDecorator() {
        return PublishableContext.getDecorator();
    }

    SolutionPlan selectById(String objectId);

    SolutionPlan selectByCode(String code);

    List<SolutionPlan> selectKeyByCodes(Collection<String> codes);

    SolutionPlan selectByName(String name);

    void save(SolutionPlan solution);

    Integer getNextAppType(int base);

    boolean deleteById(String objectId);

    boolean existsByKey(String code, String name, String excludeId);

    Pagination<SolutionPlanListDTO> selectPage(PageReqCondition<SolutionPlanPageQo> pageParam);

    Map<String, List<SolutionPlanListDTO>> findListByDesignerId(Iterable<String> designerIdColl);

    List<SolutionPlanListDTO> findBaseListById(List<String> ids);

    List<SolutionPlan> findByIdsChunk(Collection<String> ids);
}
