/*
 * Manages solution plans through one DAO that serves both the design-side and the runtime copies;
 * a call wrapped in PublishableContext.withRuntime reaches the runtime copy and returns its
 * result. save checks code and name uniqueness, merges the request, and fills a Draft status and a
 * new app type when they are absent. publish first syncs the plan through CommodityService, then
 * stamps it and writes both copies. takeDown and launch need an existing runtime copy, and
 * checkIamExists passes straight through to the IAM app service.
 */
package com.drarenor.athena.service.assembly.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.config.AssemblyProp;
import com.drarenor.athena.constants.enums.assembly.OnlineState;
import com.drarenor.athena.convertor.assembly.SolutionConvertor;
import com.drarenor.athena.dao.mongodao.assembly.DSolutionMongoDao;
import com.drarenor.athena.dao.mongodao.assembly.PublishableContext;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanDetailDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanListDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanPageQo;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanSaveDTO;
import com.drarenor.athena.http.iam.service.AppService;
import com.drarenor.athena.service.assembly.CommodityService;
import com.drarenor.athena.service.assembly.DSolutionPlanService;
import com.drarenor.athena.utils.user.UserHelper;

import java.util.Date;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 设计时解决方案：保存为草稿，发布时同步 IAM 应用与 GMC 商品后写入运行区，上架、下架同时改设计区与运行区的状态
 */
@Service
@RequiredArgsConstructor
public class DSolutionPlanServiceImpl implements DSolutionPlanService {

    /**
     * 新方案的应用类型从此值之上递增
     */
    private static final int APP_TYPE_BASE = 1000;

    private final DSolutionMongoDao solutionMongoDao;
    /**
     * Called only by publish, to sync the plan before it goes online.
     */
    private final CommodityService commodityService;
    private final AppService appService;
    /**
     * Supplies the app token used by checkIamExists.
     */
    private final AssemblyProp assemblyProp;

    @Override
    public Pagination<SolutionPlanListDTO> findList(PageReqCondition<SolutionPlanPageQo> pageReqCondition) {
        return solutionMongoDao.selectPage(pageReqCondition);
    }

    @Override
    public List<SolutionPlanListDTO> findBaseListById(List<String> ids) {
        return solutionMongoDao.findBaseListById(ids);
    }

    @Override
    public List<SolutionPlan> findByIds(List<String> ids) {
        return solutionMongoDao.findByIdsChunk(ids);
    }

    @Override
    public SolutionPlanDetailDTO findDetailById(String id) {
        return SolutionConvertor.INSTANCE.toDto(getExisting(id));
    }

    @Override
    public String findIdByKey(String type) {
        // Returns null when no plan has this code, instead of throwing.
        SolutionPlan solution = solutionMongoDao.selectByCode(type);
        return solution == null ? null : solution.getId();
    }

    @Override
    public SolutionPlan save(SolutionPlanSaveDTO param) {
        // The request's own id is excluded from both checks so an edit can keep its code and name;
        // the code is checked before the name.
        if (solutionMongoDao.existsByKey(param.getType(), null, param.getId())) {
            throw new BusinessException("解决方案编码已存在: " + param.getType());
        }
        if (solutionMongoDao.existsByKey(null, param.getName(), param.getId())) {
            throw new BusinessException("解决方案名称已存在: " + param.getName());
        }
        SolutionPlan solution = param.getId() == null ? new SolutionPlan() : getExisting(param.getId());
        // ignoreNullValue keeps stored values for fields the request leaves null.
        BeanUtil.copyProperties(param, solution, CopyOptions.create().ignoreNullValue());
        if (solution.getStatus() == null) {
            solution.setStatus(OnlineState.Draft.getCode());
        }
        // Only a plan with no app type gets one, from the DAO with APP_TYPE_BASE as the base; an
        // existing plan keeps its number across edits.
        if (solution.getAppType() == null) {
            solution.setAppType(solutionMongoDao.getNextAppType(APP_TYPE_BASE));
        }
        solutionMongoDao.save(solution);
        return solution;
    }

    @Override
    public void saveWithCheck(SolutionPlanSaveDTO param) {
        // Writes the id back into the request so the caller can read it after a create.
        param.setId(save(param).getId());
    }

    @Override
    public void deleteById(String id) {
        solutionMongoDao.deleteById(id);
        // The runtime delete runs whether or not the plan was ever published.
        PublishableContext.withRuntime(() -> solutionMongoDao.deleteById(id));
    }

    @Override
    public void publish(String id) {
        SolutionPlan solution = getExisting(id);
        // The flag is true only on the first publish, while publishTime is still null; it is read
        // before publishTime is set below, so moving this call later would always pass false. If
        // the sync throws, neither copy is saved.
        commodityService.syncSolutionPlan(solution.getPublishTime() == null, solution);
        solution.setStatus(OnlineState.Online.getCode());
        solution.setPublishTime(new Date());
        solution.setPublishBy(UserHelper.getCurrentUserNameOrSystem());
        // Design copy first, then the same stamped object into the runtime copy.
        solutionMongoDao.save(solution);
        PublishableContext.withRuntime(() -> solutionMongoDao.save(solution));
    }

    @Override
    public void takeDown(String id) {
        changeStatus(id, OnlineState.Offline.getCode());
    }

    @Override
    public void launch(String id) {
        changeStatus(id, OnlineState.Online.getCode());
    }

    @Override
    public boolean validateUnique(String code, String name, String excludeObjectId) {
        return !solutionMongoDao.existsByKey(code, name, excludeObjectId);
    }

    @Override
    public Boolean checkIamExists(String type) {
        // Combines the configured app token with the current user's IAM token.
        return appService.checkAppExist(assemblyProp.getAppToken(), UserHelper.getCurrentIamToken(), type);
    }

    /**
     * 只改已发布的方案：设计区与运行区同改
     */
    protected void changeStatus(String id, String status) {
        SolutionPlan solution = getExisting(id);
        // Runtime lookup; both reads happen before any write, so an unpublished plan fails with
        // nothing changed.
        SolutionPlan runtime = PublishableContext.withRuntime(() -> solutionMongoDao.selectById(id));
        if (runtime == null) {
            throw new BusinessException("解决方案未发布: " + solution.getName());
        }
        // Only status is copied; the runtime copy keeps its own other fields, so a status change
        // does not republish design edits.
        solution.setStatus(status);
        solutionMongoDao.save(solution);
        runtime.setStatus(status);
        PublishableContext.withRuntime(() -> solutionMongoDao.save(runtime));
    }

    protected SolutionPlan getExisting(String id) {
        // Shared guard for every method that edits or details one plan; a missing record becomes a
        // BusinessException carrying the id.
        SolutionPlan solution = solutionMongoDao.selectById(id);
        if (solution == null) {
            throw new BusinessException("解决方案不存在: " + id);
        }
        return solution;
    }
}
