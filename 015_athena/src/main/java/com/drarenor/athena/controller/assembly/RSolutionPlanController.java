/*
 * Serves runtime reads of solution plans under /assembly/solutionPlan/r/: a paged list and a
 * detail lookup by id. Both handlers call RSolutionPlanService inside
 * PublishableContext.withRuntimeReq and return the supplier's result through
 * ResultDto.createSuccess. Unlike DSolutionPlanController, neither handler checks for a manager.
 */
package com.drarenor.athena.controller.assembly;

import com.drarenor.athena.dao.mongodao.assembly.PublishableContext;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.ResultDto;
import com.drarenor.athena.dto.assembly.solution.RSolutionPlanPageQo;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanDetailDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanListDTO;
import com.drarenor.athena.service.assembly.RSolutionPlanService;

import jakarta.validation.constraints.NotBlank;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 运行时态组合配置应用Controller
 */
@Slf4j
@RestController
@RequestMapping("/assembly/solutionPlan/r/")
@RequiredArgsConstructor
public class RSolutionPlanController {

    /**
     * This is the only dependency, and both endpoints delegate to it.
     */
    private final RSolutionPlanService rSolutionPlanService;

    /**
     * 查询在【上线状态】的解决方案列表
     * <p>
     * 根据查询条件获取上线状态解决方案的分页列表数据
     * </p>
     *
     * @param pageReqCondition 分页查询条件，包含搜索条件和分页参数
     * @return 包含解决方案列表信息的分页结果
     */
    @PostMapping("/list")
    public ResultDto<Pagination<SolutionPlanListDTO>> list(@RequestBody PageReqCondition<RSolutionPlanPageQo> pageReqCondition) {
        log.debug("收到分页查询在线状态解决方案列表请求");

        // 开启运行时上下文
        Pagination<SolutionPlanListDTO> result = PublishableContext.withRuntimeReq(()-> {
            // The request body, including its RSolutionPlanPageQo filters, is handed over
            // untouched, and the Pagination the supplier returns is what withRuntimeReq places in
            // result.
            return rSolutionPlanService.list(pageReqCondition);
        });

        return ResultDto.createSuccess(result);
    }

    /**
     * 获取【上线状态】解决方案详情信息
     *
     * @param id 解决方案ID
     * @return 解决方案详情
     */
    @GetMapping("/{id}")
    public ResultDto<SolutionPlanDetailDTO> getDesignTimeAssemblyApplicationConfigDetail(@NotBlank @PathVariable String id) {
        log.debug("收到获取运行时态解决方案详情请求: {}", id);

        // 开启运行时上下文
        SolutionPlanDetailDTO detail = PublishableContext.withRuntimeReq(() -> {
            // This returns the same SolutionPlanDetailDTO type as the design-time detail endpoint,
            // but the lookup runs inside the runtime wrapper instead of behind a manager check.
            return rSolutionPlanService.findDetailById(id);
        });
        return ResultDto.createSuccess(detail);
    }
}
