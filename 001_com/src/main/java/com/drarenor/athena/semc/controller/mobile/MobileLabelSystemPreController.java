/*
 * Exposes two POST endpoints under /semc/mobile/preset/component/ for mobile preset components.
 * Both pass the same query request type to MobileLabelSystemPreService. One returns the service's
 * paged result bean unchanged, and the other wraps the full list in an OK response.
 */
package com.drarenor.athena.semc.controller.mobile;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.mobile.MobileLabelSystemPreQueryReq;
import com.drarenor.athena.semc.entity.mobile.MobileLabelSystemPre;
import com.drarenor.athena.semc.service.mobile.MobileLabelSystemPreService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/semc/mobile/preset/component/")
public class MobileLabelSystemPreController {
    @Resource
    MobileLabelSystemPreService mobileLabelSystemPreService;
    /**
     * The body is checked against its constraint annotations before the call. The service's
     * ResultPageBean is returned directly, not through ResponseEntityWrapperUtil, so this response
     * is shaped differently from the one queryAll returns.
     */
    @Operation(method="pageQuery",description = "查询移动预设组件列表")
    @PostMapping("/pageQuery")
    public ResultPageBean pageQuery(@RequestBody @Valid MobileLabelSystemPreQueryReq mobileLabelSystemPreQueryReq){
        return mobileLabelSystemPreService.pageQuery(mobileLabelSystemPreQueryReq);
    }
    @Operation(method="queryAll",description = "查询移动预设组件列表")
    @PostMapping("/queryAll")
    public ResponseEntity<BaseResultDTO<List<MobileLabelSystemPre>>> queryAll(@RequestBody MobileLabelSystemPreQueryReq mobileLabelSystemPreQueryReq){
        return ResponseEntityWrapperUtil.wrapperOk (mobileLabelSystemPreService.getAllSystemPre(mobileLabelSystemPreQueryReq));
    }
}
