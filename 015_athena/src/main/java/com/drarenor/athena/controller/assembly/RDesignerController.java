/*
 * Serves read-only runtime queries for designers under /assembly/designer/r/: a paged list of
 * online designers, a detail lookup by id, and an unpaged list of published designers. Each
 * handler runs its RDesignerService call inside a lambda handed to
 * PublishableContext.withRuntimeReq, then wraps whatever that call returns in
 * ResultDto.createSuccess. Unlike DSolutionPlanController, none of these handlers checks for a
 * manager.
 */
package com.drarenor.athena.controller.assembly;

import com.drarenor.athena.dao.mongodao.assembly.PublishableContext;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.ResultDto;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.RDesignerPageQo;
import com.drarenor.athena.service.assembly.RDesignerService;

import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Designer Runtime API
 * <p>
 * 提供组装中心设计器运行时查询功能
 */
@Slf4j
@RestController
@RequestMapping("/assembly/designer/r/")
@RequiredArgsConstructor
public class RDesignerController {

    /**
     * This is the only collaborator, and every endpoint reads through it.
     */
    private final RDesignerService rDesignerService;

    /**
     * 查询在线状态设计器列表
     * <p>
     * 根据查询条件获取在线状态设计器的分页列表数据
     * </p>
     *
     * @param pageReqCondition 分页查询条件，包含搜索条件和分页参数
     * @return 包含设计器列表信息的分页结果
     */
    @PostMapping("/list")
    public ResultDto<Pagination<DesignerListDTO>> getOnlineDesignerList(@RequestBody PageReqCondition<RDesignerPageQo> pageReqCondition) {
        log.debug("收到分页查询在线状态设计器列表请求");

        // 开启运行时上下文
        Pagination<DesignerListDTO> result = PublishableContext.withRuntimeReq(() -> {
            // The service call must stay inside the lambda. withRuntimeReq wraps the supplier and
            // its return value becomes the result, so calling the service beforehand would run the
            // query outside that wrapper.
            return rDesignerService.getOnlineDesignerPage(pageReqCondition);
        });

        return ResultDto.createSuccess(result);
    }

    /**
     * 获取设计器详情
     *
     * @param id 设计器ID
     * @return 设计器详情
     */
    @GetMapping("/{id}")
    public ResultDto<DesignerDetailDTO> getDesignTimeDesignerDetail(@NotBlank @PathVariable String id) {
        log.debug("收到获取运行时态设计器详情请求: {}", id);

        // 开启运行时上下文
        DesignerDetailDTO detail = PublishableContext.withRuntimeReq(() -> {
            // This follows the same pattern as the list: the id lookup runs inside the wrapper,
            // and the id is passed through unchanged.
            return rDesignerService.findDetailById(id);
        });

        return ResultDto.createSuccess(detail);
    }

    /**
     * 获取已发布设计器列表
     *
     * @return 已发布设计器列表
     */
    @GetMapping("/list/published")
    public ResultDto<List<DesignerListDTO>> listPublished() {
        log.debug("收到获取已发布设计器列表请求");
        
        // 开启运行时上下文
        List<DesignerListDTO> res = PublishableContext.withRuntimeReq(()-> {
            // No paging condition is passed, so the response carries a plain List rather than a
            // Pagination.
            return rDesignerService.findPublishedList();
        });
        
        return ResultDto.createSuccess(res);
    }
}
