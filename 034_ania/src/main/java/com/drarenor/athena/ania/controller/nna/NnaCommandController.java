/*
 * Exposes four POST endpoints under /ania/assistant/commands for creating, deleting, listing and
 * selecting command sets. Each endpoint binds the JSON body to its DTO and passes it straight to
 * SkcService without validation, so any checks rest with the service. Create, delete and use
 * return an empty success result. List wraps whatever the service returns. An exception thrown by
 * the service propagates out of these methods instead of producing a success result.
 */
package com.drarenor.athena.ania.controller.nna;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.nna.CreateCommandDto;
import com.drarenor.athena.ania.dto.nna.DeleteCommandDto;
import com.drarenor.athena.ania.dto.nna.ListCommandDto;
import com.drarenor.athena.ania.dto.nna.UseCommandDto;
import com.drarenor.athena.ania.service.assistant.SkcService;

import io.swagger.annotations.ApiOperation;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/ania/assistant/commands")
public class NnaCommandController {

    @Autowired
    private SkcService skcService;
    /**
     * 创建nna常用语
     */
    @PostMapping("/sets/create")
    @ApiOperation(value = "nna常用语-创建")
    public ResultBean create(@RequestBody CreateCommandDto dto) {
        // A success result is returned only if createCommand finishes without throwing.
        skcService.createCommand(dto);
        return ResultBean.success();
    }

    /**
     * 删除nna常用语
     */
    @PostMapping("/sets/delete")
    @ApiOperation(value = "nna常用语-删除")
    public ResultBean delete(@RequestBody DeleteCommandDto dto) {
        // A success result is returned only if deleteCommand finishes without throwing.
        skcService.deleteCommand(dto);
        return ResultBean.success();
    }

    /**
     * 查询nna常用语
     */
    @PostMapping("/sets/list")
    @ApiOperation(value = "nna常用语-查询")
    public ResultBean list(@RequestBody ListCommandDto dto) {
        // The service's return value, including null or an empty collection, becomes the result
        // data unchanged.
        return ResultBean.success(skcService.listCommand(dto));
    }

    /**
     * 选中nna常用语
     */
    @PostMapping("/sets/use")
    @ApiOperation(value = "nna常用语-使用")
    public ResultBean use(@RequestBody UseCommandDto dto) {
        // Selecting a set returns no data, only success once use completes.
        skcService.use(dto);
        return ResultBean.success();
    }

}
