/*
 * Exposes the design-time solution plan endpoints under /assembly/solutionPlan/d/: paged listing,
 * save, delete, detail, publish, take down, launch, a uniqueness check and an IAM existence check.
 * Every handler first calls ManageBackgroundUserService.isManager() and throws
 * BusinessException(4006) when it returns false, so non-managers never reach the service. Handlers
 * then delegate to DSolutionPlanServiceImpl and wrap the outcome in ResultDto.createSuccess, with
 * a null payload for the Void operations. The class-level @Validated lets the @NotBlank path
 * variables be checked before a handler body runs, and @Valid does the same for the save body.
 */
package com.drarenor.athena.controller.assembly;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.convertor.assembly.SolutionConvertor;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.ResultDto;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanDetailDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanListDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanPageQo;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanSaveDTO;
import com.drarenor.athena.service.ManageBackgroundUserService;
import com.drarenor.athena.service.assembly.impl.DSolutionPlanServiceImpl;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设计时态组合配置应用Controller
 */
@Slf4j
@RestController
@RequestMapping("/assembly/solutionPlan/d/")
@Validated
@RequiredArgsConstructor
public class DSolutionPlanController {

    private final DSolutionPlanServiceImpl solutionService;
    /**
     * Used only for the manager check, which every handler in this class performs before doing
     * anything else.
     */
    private final ManageBackgroundUserService manageBackgroundUserService;

    /**
     * 查询设计时态解决方案列表
     * <p>
     * 根据查询条件获取设计时态下解决方案的分页列表数据
     * </p>
     *
     * @param pageReqCondition 分页查询条件，包含搜索条件和分页参数
     * @return 包含解决方案列表信息的分页结果
     */
    @PostMapping("/list")
    public ResultDto<Pagination<SolutionPlanListDTO>> list(@RequestBody PageReqCondition<SolutionPlanPageQo> pageReqCondition) {
        // 权限验证 - 设计时态获取列表 需要强校验
        if (!manageBackgroundUserService.isManager()) {
            // The exception leaves the handler before any query is run, so no ResultDto is built
            // for a rejected request.
            throw new BusinessException(4006);
        }

        // The whole condition, both paging and SolutionPlanPageQo filters, is passed through
        // unchanged, so all filtering and paging is done by the service.
        Pagination<SolutionPlanListDTO> res = solutionService.findList(pageReqCondition);
        return ResultDto.createSuccess(res);
    }

    /**
     * 创建设计时态解决方案
     * <p>
     * 保存新的解决方案配置信息，包含所有必要参数的验证和业务逻辑处理
     * </p>
     *
     * @param param 解决方案保存参数，包含创建所需的所有信息
     * @return 创建成功的响应结果
     */
    @PostMapping("/save")
    public ResultDto<SolutionPlanDetailDTO> save(@Valid @RequestBody SolutionPlanSaveDTO param) {
        // This is logged before the permission check, so rejected save attempts still leave a log
        // entry, with the payload written through its toString.
        log.info("收到创建设计时态解决方案请求: {}", param);

        // 权限验证
        if (!manageBackgroundUserService.isManager()) {
            throw new BusinessException(4006);
        }
        // 保存
        SolutionPlan bo = solutionService.save(param);

        // The service returns a SolutionPlan business object, and SolutionConvertor turns it into
        // the detail DTO, so the client gets the saved state rather than its own request echoed
        // back.
        return ResultDto.createSuccess(SolutionConvertor.INSTANCE.toDto(bo));
    }

    /**
     * 删除设计时态解决方案配置
     * <p>
     * 根据解决方案ID删除指定的解决方案配置
     * </p>
     *
     * @param id 解决方案ID
     * @return 删除成功的响应结果
     */
    @GetMapping("/{id}/delete")
    public ResultDto<Void> deleteDesignTimeAssemblyApplicationConfig(@NotBlank @PathVariable String id) {
        log.info("收到删除设计时态解决方案请求: {}", id);

        // 权限验证
        if (!manageBackgroundUserService.isManager()) {
            throw new BusinessException(4006);
        }

        // The id has already passed @NotBlank. What happens when no plan matches is decided by the
        // service.
        solutionService.deleteById(id);

        // The Void endpoints report success with null data, so clients can only tell the outcome
        // from the success wrapper or from an exception.
        return ResultDto.createSuccess(null);
    }

    /**
     * 获取设计时态解决方案详情
     * <p>
     * 根据解决方案ID获取指定解决方案的详细信息
     * </p>
     *
     * @param id 解决方案ID
     * @return 包含解决方案详细信息的响应结果
     */
    @GetMapping("/{id}")
    public ResultDto<SolutionPlanDetailDTO> getDesignTimeAssemblyApplicationConfigDetail(@NotBlank @PathVariable String id) {
        log.debug("收到获取设计时态解决方案详情请求: {}", id);

        // 权限验证
        if (!manageBackgroundUserService.isManager()) {
            throw new BusinessException(4006);
        }

        // Unlike save, the service already returns the detail DTO here, so no convertor step is
        // needed.
        return ResultDto.createSuccess(solutionService.findDetailById(id));
    }

    /**
     * 发布解决方案
     *
     * @param id 解决方案ID
     * @return 发布成功的响应结果
     */
    @GetMapping("/{id}/publish")
    public ResultDto<Void> publishAssemblyApplicationConfig(@NotBlank @PathVariable String id) {
        log.info("收到发布解决方案请求: {}", id);

        // 权限验证
        if (!manageBackgroundUserService.isManager()) {
            throw new BusinessException(4006);
        }

        // Publish, offline and online are all plain GET requests that carry only the id, and each
        // changes state through one service call.
        solutionService.publish(id);

        return ResultDto.createSuccess(null);
    }

    /**
     * 下架解决方案
     *
     * @param id 解决方案ID
     * @return 下架成功的响应结果
     */
    @GetMapping("/{id}/offline")
    public ResultDto<Void> offlineAssemblyApplicationConfig(@NotBlank @PathVariable String id) {
        log.info("收到下架解决方案请求: {}", id);

        // 权限验证
        if (!manageBackgroundUserService.isManager()) {
            throw new BusinessException(4006);
        }

        // The /offline route maps to the service's takeDown.
        solutionService.takeDown(id);

        return ResultDto.createSuccess(null);
    }

    /**
     * 上架解决方案
     *
     * @param id 解决方案ID
     * @return 上架成功的响应结果
     */
    @GetMapping("/{id}/online")
    public ResultDto<Void> onlineAssemblyApplicationConfig(@NotBlank @PathVariable String id) {
        log.info("收到上架解决方案请求: {}", id);

        // 权限验证
        if (!manageBackgroundUserService.isManager()) {
            throw new BusinessException(4006);
        }

        // The /online route maps to the service's launch.
        solutionService.launch(id);

        return ResultDto.createSuccess(null);
    }

    /**
     * 验证解决方案编码和名称唯一性
     *
     * @param code       解决方案编码，待验证唯一性的编码值
     * @param name       解决方案名称，待验证唯一性的名称值
     * @param excludeObjectId 排除的对象ID，编辑模式下排除当前记录本身
     * @return 验证结果，true表示唯一
     */
    @GetMapping("/validate/unique")
    public ResultDto<Boolean> validateAssemblyApplicationConfigCodeUnique(
            @RequestParam(required = false) String code,
            @RequestParam(required = false) String name,
            @RequestParam(required = false) String excludeObjectId) {

        // 权限验证 - 设计时态验证唯一性 需要强校验
        if (!manageBackgroundUserService.isManager()) {
            // Here the check comes before the log line, unlike save or delete, so rejected
            // uniqueness checks are not logged.
            throw new BusinessException(4006);
        }

        log.debug("收到验证解决方案编码唯一性请求: {}", code);

        // All three parameters are optional and may arrive as null. They are forwarded as they
        // are, so the service's validateUnique decides how a missing code or name, or a missing
        // excludeObjectId, is treated.
        boolean isUnique = solutionService.validateUnique(code, name, excludeObjectId);

        return ResultDto.createSuccess(isUnique);
    }

    /**
     * 校验iam应用是否存在
     * @param type 类型
     * @return 结果
     */
    @GetMapping("/validate/checkIamExists/{type}")
    public ResultDto<Boolean> validateIamExists(
            @PathVariable String type) {

        // 权限验证
        if (!manageBackgroundUserService.isManager()) {
            throw new BusinessException(4006);
        }

        log.info("收到校验解决方案IAM应用是否存在请求，type: {}", type);

        // The type value comes straight from the path with no @NotBlank. The boxed Boolean is
        // passed into ResultDto unchanged, so a null from the service would be returned as null
        // data.
        Boolean exists = solutionService.checkIamExists(type);

        return ResultDto.createSuccess(exists);
    }


}
