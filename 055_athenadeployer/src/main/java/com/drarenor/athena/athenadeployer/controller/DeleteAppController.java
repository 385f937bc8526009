/*
 * REST endpoints under /delete/app that hand request data to DeleteApplicationService to look up
 * deployment records and to clear an application's model data and deploy logs. Each handler makes
 * exactly one service call. It turns any exception into a failure result with code -1 and the
 * exception's message, and otherwise returns success. The two query endpoints carry the service's
 * list in that success result. The controller keeps no state of its own beyond the injected
 * service.
 */
package com.drarenor.athena.athenadeployer.controller;

import com.drarenor.athena.athenadeployer.domain.base.ResultBean;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.DeployLogParam;
import com.drarenor.athena.athenadeployer.dto.deployer.DeleteModelDto;
import com.drarenor.athena.athenadeployer.service.DeleteApplicationService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/delete/app")
public class DeleteAppController {

    @Autowired
    private DeleteApplicationService deleteAppService;

    /**
     * 根据部署日志清理应用数据
     */
    @PostMapping("/queryDeployLogByAppDeleteKm")
    public ResultBean<?> queryDeployLogByAppDeleteKm (@RequestBody DeployLogParam deployLogParam) {
        try {
            deleteAppService.queryDeployLogByAppDeleteKm(deployLogParam);
        } catch (Exception e) {
            // getMessage may be null, in which case the failure result carries no text.
            return ResultBean.fail(-1,  e.getMessage());
        }

        return ResultBean.success();
    }

    /**
     * 通过应用application查询所有已部署的环境
     */
    @PostMapping("/queryDeployEnvByApp")
    public ResultBean<List<String>> queryDeployEnvByApp (@RequestBody DeployLogParam deployLogParam) {
        // Declared outside the try so it can be returned after it; if the service returns null,
        // the success result carries null.
        List<String> envs;
        try {
            envs = deleteAppService.queryDeployEnvByApp(deployLogParam);
        } catch (Exception e) {
            return ResultBean.fail(-1, e.getMessage());
        }

        return ResultBean.success(envs);
    }

    /**
     * 清理对应环境下该应用的模型数据
     */
    @PostMapping("/deleteModel")
    public ResultBean<?> deleteModel (@RequestBody DeleteModelDto deleteModelDto) {
        try {
            // The DTO carries the environment and application selection. Only the service reads
            // it, and this handler adds no check of its own.
            deleteAppService.deleteModelByEnvAndApp(deleteModelDto);
        } catch (Exception e) {
            return ResultBean.fail(-1, e.getMessage());
        }

        return ResultBean.success();
    }

    /**
     * 查询应用的正式区列表
     */
    @GetMapping("/queryFormalZoneList")
    public ResultBean<List<String>> queryFormalZoneList (@RequestParam("application") String application) {
        List<String> applicationList;
        try {
            applicationList = deleteAppService.queryFormalZoneList(application);
        } catch (Exception e) {
            return ResultBean.fail(-1, e.getMessage());
        }

        return ResultBean.success(applicationList);
    }

    /**
     * 清理应用的deploy-log数据
     */
    @GetMapping("/deleteDeployLogByApplication")
    public ResultBean<Void> deleteDeployLogByApplication (@RequestParam("application") String application) {
        try {
            deleteAppService.deleteDeployLogByApplication(application);
        } catch (Exception e) {
            return ResultBean.fail(-1, e.getMessage());
        }

        return ResultBean.success();
    }
}
