/*
 * Serves the bulletin read-state endpoints under /ania/echo/gmc by handing request parameters and
 * the caller's user to EchoGmcService and wrapping each result in ResultBean.success with code 0.
 * The user comes from the request attribute digi-middleware-auth-user-data, which is declared
 * optional, so the service may receive null when nothing upstream set that attribute. The
 * controller has no logic of its own beyond binding and validation.
 */
package com.drarenor.athena.ania.controller.gmc;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.gmc.GmcBulletinUnReadSaveDTO;
import com.drarenor.athena.ania.service.gmc.EchoGmcService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ania/echo/gmc")
@Api(value = "API - EchoGmcController", description = "公告")
public class EchoGmcController {

    private final static Logger log = LoggerFactory.getLogger(EchoGmcController.class);

    @Autowired
    private EchoGmcService echoGmcService;

    // 查询已读场景公告
    @GetMapping("/queryReadBulletinList")
    @ApiOperation("查询已读场景公告")
    public ResultBean queryReadBulletinList(@RequestParam("appCode") String appCode,
                                            @RequestParam("pageNum") Integer pageNum,
                                            @RequestParam("pageSize") Integer pageSize,
                                            @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // pageNum and pageSize are required query parameters, so a missing or non-integer value is
        // rejected by Spring before the service is called. The service takes the user before the
        // paging arguments, which differs from the order of the request parameters.
        return ResultBean.success(0, echoGmcService.queryReadBulletinList(appCode, user, pageNum, pageSize));
    }


    // 查询未读场景公告
    @GetMapping("/queryUnreadBulletinList")
    @ApiOperation("查询未读场景公告")
    public ResultBean queryUnreadBulletinList(@RequestParam("appCode") String appCode,
                                              @RequestParam("pageNum") Integer pageNum,
                                              @RequestParam("pageSize") Integer pageSize,
                                              @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Same binding as the read-list endpoint. Only the service method differs, so any change
        // to paging or user handling here should be matched there.
        return ResultBean.success(0, echoGmcService.queryUnreadBulletinList(appCode, user, pageNum, pageSize));
    }

    // 保存场景公告读取信息
    @PostMapping("/saveReadBulletin")
    @ApiOperation("保存场景公告读取信息")
    public ResultBean saveReadBulletin(@RequestBody @Validated GmcBulletinUnReadSaveDTO saveDTO,
                                       @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // @Validated makes Spring check the DTO's constraints first, so an invalid body is
        // rejected before the service records anything for the user.
        return ResultBean.success(0, echoGmcService.saveReadBulletin(user, saveDTO));
    }

}
