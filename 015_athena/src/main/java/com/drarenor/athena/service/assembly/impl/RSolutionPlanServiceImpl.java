/*
 * Serves runtime reads of solution plans by running design-side DAO queries inside
 * PublishableContext.withRuntime. Listing rebuilds a design-side page condition limited to Online
 * plans, app-type lookups query ApplicationConfig documents and convert them, and SSO addresses
 * are delegated to the variable service with the sso model. Detail reads throw when the runtime
 * copy is missing.
 */
package com.drarenor.athena.service.assembly.impl;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.constants.enums.assembly.OnlineState;
import com.drarenor.athena.convertor.assembly.SolutionConvertor;
import com.drarenor.athena.dao.mongodao.assembly.DSolutionMongoDao;
import com.drarenor.athena.dao.mongodao.assembly.PublishableContext;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.solution.RSolutionPlanPageQo;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanDetailDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanListDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanPageQo;
import com.drarenor.athena.dto.common.UrlDTO;
import com.drarenor.athena.mongodb.domain.application.ApplicationConfig;
import com.drarenor.athena.service.assembly.RSolutionPlanService;
import com.drarenor.athena.service.assembly.RVariableService;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 运行时解决方案：只读运行区
 */
@Service
@RequiredArgsConstructor
public class RSolutionPlanServiceImpl implements RSolutionPlanService {

    /**
     * 单点登录地址所用变量模型的编码
     */
    private static final String SSO_VAR_KEY = "sso";

    private final DSolutionMongoDao solutionMongoDao;
    private final RVariableService variableService;

    @Override
    public Pagination<SolutionPlanListDTO> list(PageReqCondition<RSolutionPlanPageQo> pageQo) {
        // Only paging and the search text are carried over from the runtime query; the state
        // filter is always forced to Online, so Offline plans cannot be listed here. A null
        // condition means no search text.
        PageReqCondition<SolutionPlanPageQo> condition = new PageReqCondition<>();
        condition.setPageNum(pageQo.getPageNum());
        condition.setPageSize(pageQo.getPageSize());
        SolutionPlanPageQo qo = new SolutionPlanPageQo();
        qo.setSearchContent(pageQo.getCondition() == null ? null : pageQo.getCondition().getSearchContent());
        qo.setSolutionStateList(List.of(OnlineState.Online.getCode()));
        condition.setCondition(qo);
        return PublishableContext.withRuntime(() -> solutionMongoDao.selectPage(condition));
    }

    @Override
    public List<SolutionPlanListDTO> findByAppTypeOrAll(List<Integer> appType) {
        return findByAppTypeOrAll(appType, false);
    }

    @Override
    public List<SolutionPlanListDTO> findByAppTypeOrAll(List<Integer> appType, boolean includeRetired) {
        // includeRetired widens the filter from Online alone to OnlineState.publishedCode(); with
        // false the query is status in [Online].
        Query query = Query.query(Criteria.where("status")
                .in(includeRetired ? OnlineState.publishedCode() : List.of(OnlineState.Online.getCode())));
        // A null or empty appType list adds no app-type filter, so all plans with a matching
        // status are returned, oldest createTime first.
        if (CollUtil.isNotEmpty(appType)) {
            query.addCriteria(Criteria.where("appType").in(appType));
        }
        query.with(Sort.by("createTime").ascending());
        // Documents are read as ApplicationConfig and then converted; the runtime switch wraps
        // both the query and the conversion.
        return PublishableContext.withRuntime(() -> SolutionConvertor.INSTANCE.entitySetToListDTO(
                solutionMongoDao.getDecorator().find(query, ApplicationConfig.class)));
    }

    @Override
    public String resolveSsoUrl(UrlDTO dto) {
        return variableService.resolveUrl(dto, SSO_VAR_KEY);
    }

    @Override
    public SolutionPlan findByAppType(Integer appType) {
        // Matches on appType only, with no status filter, so an Offline runtime plan is returned
        // too; when several share the app type, findOne yields the first match.
        return PublishableContext.withRuntime(() -> SolutionConvertor.INSTANCE.toBO(
                solutionMongoDao.getDecorator().findOne(Query.query(Criteria.where("appType").is(appType)), ApplicationConfig.class)));
    }

    @Override
    public Map<String, List<SolutionPlanListDTO>> findBaseListByDesignerId(List<String> designerIds) {
        // The result map is keyed by designer id.
        return PublishableContext.withRuntime(() -> solutionMongoDao.findListByDesignerId(designerIds));
    }

    @Override
    public SolutionPlanDetailDTO findDetailById(String solutionId) {
        // Reads the runtime copy only, so a plan that was never published throws.
        SolutionPlan solution = PublishableContext.withRuntime(() -> solutionMongoDao.selectById(solutionId));
        if (solution == null) {
            throw new BusinessException("解决方案不存在: " + solutionId);
        }
        return SolutionConvertor.INSTANCE.toDto(solution);
    }
}
