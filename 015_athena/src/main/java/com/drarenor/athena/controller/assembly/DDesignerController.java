/*
 * Serves the design-time designer lifecycle under /assembly/designer/d/: paged listing, save,
 * delete, detail, publish, take-down, launch, uniqueness checking and a published list. Each
 * handler calls DDesignerServiceImpl directly and wraps the outcome in ResultDto.createSuccess,
 * and the endpoints that only change state return a null payload. Every handler except
 * listPublished first requires ManageBackgroundUserService.isManager() and throws
 * BusinessException code 4006 otherwise. Delete, publish, offline and online are all mapped to GET
 * with the designer id in the path.
 */
package com.drarenor.athena.controller.assembly;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.bo.assembly.Designer;
import com.drarenor.athena.convertor.assembly.DesignerConvertor;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.ResultDto;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerPageQo;
import com.drarenor.athena.dto.assembly.designer.DesignerSaveDTO;
import com.drarenor.athena.service.ManageBackgroundUserService;
import com.drarenor.athena.service.assembly.impl.DDesignerServiceImpl;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.util.List;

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
 * 设计时态设计器控制器
 * 提供设计时态设计器的增删改查、发布、上下架等功能的API接口
 */
@Slf4j
@RestController
@RequestMapping("/assembly/designer/d/")
@Validated
@RequiredArgsConstructor
public class DDesignerController {

    /**
     * Typed to the implementation class rather than an interface; all designer reads and writes go
     * through it.
     */
    private final DDesignerServiceImpl designerService;
    private final ManageBackgroundUserService manageBackgroundUserService;

    /**
     * 分页查询列表
     *
     * @param pageReqCondition 分页查询条件
     * @return 设计器分页列表
     */
    @PostMapping("/list")
    public ResultDto<Pagination<DesignerListDTO>> list(@RequestBody PageReqCondition<DesignerPageQo> pageReqCondition) {
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // The paging condition is passed through as received; it carries no @Valid, so its
        // contents are not bean-validated here.
        Pagination<DesignerListDTO> res = designerService.findList(pageReqCondition);
        return ResultDto.createSuccess(res);
    }

    /**
     * 创建设计时态设计器
     *
     * @param param 创建参数
     * @return 设计器详情
     */
    @PostMapping("/save")
    public ResultDto<DesignerDetailDTO> createDesignTimeDesigner(@Valid @RequestBody DesignerSaveDTO param) {
        // Logs the whole DTO through its toString before the manager check, so rejected saves are
        // still logged.
        log.info("收到创建设计时态设计器请求: {}", param);
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // The service returns a Designer business object, which DesignerConvertor maps to the
        // detail DTO sent back to the caller.
        Designer bo = designerService.save(param);
        return ResultDto.createSuccess(DesignerConvertor.INSTANCE.toDto(bo));
    }

    /**
     * 删除设计时态设计器
     *
     * @param id 设计器ID
     * @return 操作结果
     */
    @GetMapping("/{id}/delete")
    public ResultDto<Void> deleteDesignTimeDesigner(@NotBlank @PathVariable String id) {
        log.info("收到删除设计时态设计器请求: {}", id);
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // A null payload in the success result is the only signal that the delete went through.
        designerService.deleteById(id);
        return ResultDto.createSuccess(null);
    }

    /**
     * 获取设计时态设计器详情
     *
     * @param id 设计器ID
     * @return 设计器详情
     */
    @GetMapping("/{id}")
    public ResultDto<DesignerDetailDTO> getDesignTimeDesignerDetail(@NotBlank @PathVariable String id) {
        log.debug("收到获取设计时态设计器详情请求: {}", id);
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // Unlike save, the service already returns the detail DTO, so no conversion step is needed
        // here.
        return ResultDto.createSuccess(designerService.findDetailById(id));
    }

    /**
     * 发布设计器
     *
     * @param id 设计器ID
     * @return 操作结果
     */
    @GetMapping("/{id}/publish")
    public ResultDto<Void> publishDesigner(@NotBlank @PathVariable String id){
        log.info("收到发布设计器请求: {}", id);
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        designerService.publish(id);
        return ResultDto.createSuccess(null);
    }

    /**
     * 下架设计器
     *
     * @param id 设计器ID
     * @return 操作结果
     */
    @GetMapping("/{id}/offline")
    public ResultDto<Void> offlineDesigner(@NotBlank @PathVariable String id){
        log.info("收到下架设计器请求: {}", id);
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        // The offline endpoint maps to takeDown, while the online endpoint below maps to launch.
        designerService.takeDown(id);
        return ResultDto.createSuccess(null);
    }

    /**
     * 上架设计器
     *
     * @param id 设计器ID
     * @return 操作结果
     */
    @GetMapping("/{id}/online")
    public ResultDto<Void> onlineDesigner(@NotBlank @PathVariable String id){
        log.info("收到上架设计器请求: {}", id);
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            throw new BusinessException(4006);
        }
        designerService.launch(id);
        return ResultDto.createSuccess(null);
    }

    /**
     * 验证设计器编码唯一性
     *
     * @param code 设计器编码
     * @param name 设计器名称
     * @param excludeObjectId 排除的设计器ID
     * @return 唯一性验证结果
     */
    @GetMapping("/validate/unique")
    public ResultDto<Boolean> validateDesignerCodeUnique(
            @RequestParam(required = false) String code,
            @RequestParam(required = false) String name,
            @RequestParam(required = false) String excludeObjectId) {
        // 判断是否是运维人员
        if(!manageBackgroundUserService.isManager()){
            // Here the check runs before the debug log, so rejected calls leave no log line.
            throw new BusinessException(4006);
        }
        log.debug("收到验证设计器编码唯一性请求: {}", code);
        // All three parameters are optional and reach the service as null when absent; how they
        // combine into a uniqueness rule is decided there.
        boolean isUnique = designerService.validateUnique(code, name, excludeObjectId);
        return ResultDto.createSuccess(isUnique);
    }

    /**
     * 获取已发布设计器列表
     *
     * @return 设计器列表
     */
    @GetMapping("/list/published")
    public ResultDto<List<DesignerListDTO>> listPublished(){
        log.debug("收到获取已发布设计器列表请求");
        // No manager check precedes this call, so this is the one endpoint in this controller that
        // any caller reaching it can use.
        List<DesignerListDTO> res = designerService.findPublishedList();
        return ResultDto.createSuccess(res);
    }
}
