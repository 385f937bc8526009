/*
 * Exposes HTTP endpoints to read and replace a user's global urge rule together with its details,
 * passing both operations to UrgeService and wrapping the results in ResultBean. The query looks
 * rules up by an assistance code request parameter, while the update takes the whole rule object
 * as a JSON body. The authToken header is declared only for the API documentation, and neither
 * method reads it.
 */
package com.drarenor.athena.ania.controller;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.GlobalUrgeAndDetailBO;
import com.drarenor.athena.ania.service.urge.UrgeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户规则操作
 */
@RestController
@RequestMapping("/ania/urge")
@Api(value = "用户全局催办规则")
public class UrgeController {

    private static final Logger log = LoggerFactory.getLogger(UrgeController.class);

    @Resource
    private UrgeService urgeService;

    /**
     * 查询用户该租户+该应用下催办规则
     * @param assistanceCode
     * @return
     */
    @GetMapping("/query")
    @ApiOperation(value = "查询用户该租户+该应用下催办规则")
    @ApiImplicitParams({@ApiImplicitParam(name = "authToken", value = "authToken", required = true,dataType = "String", paramType="Header")})
    public ResultBean<GlobalUrgeAndDetailBO> queryGlobalUrge(@RequestParam String assistanceCode){
        // assistanceCode is a required parameter, so Spring rejects a request without it before
        // this line runs.
        GlobalUrgeAndDetailBO result = urgeService.queryGlobalUrge(assistanceCode);
        return ResultBean.success(0, result);
    }

    /**
     * 更新用户全局催办规则
     * @param userGlobalUrgeAndDetail
     * @return
     */
    @PostMapping("/update")
    @ApiOperation(value = "更新用户全局催办规则")
    @ApiImplicitParams({@ApiImplicitParam(name = "authToken", value = "authToken", required = true,dataType = "String", paramType="Header")})
    public ResultBean<String> update(@RequestBody @Validated GlobalUrgeAndDetailBO userGlobalUrgeAndDetail){
        // Bean validation of the body has already run at this point, so the service only receives
        // objects that pass the constraints declared on GlobalUrgeAndDetailBO.
        urgeService.update(userGlobalUrgeAndDetail);
        return ResultBean.success();
    }
}
