package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.deploy.pipline.DeployLogParam;
import com.drarenor.athena.athenadeployer.dto.deployer.DeleteModelDto;

import java.util.List;

/**
 * Removes an application's knowledge models, menus, designer work and deploy records.
 */
public interface DeleteApplicationService {

    /**
     * 删除应用场景
     * 1.知识模型 delete_flag 为 true
     * 2. 菜单删除
     * 3. 删除所有的 设计器工作 & 分类
     *
     * @param deployLogParam
     */
    void queryDeployLogByAppDeleteKm(DeployLogParam deployLogParam);

    /**
     * 查询应用对应的部署环境
     *
     * @param deployLogParam
     * @return
     */
    List<String> queryDeployEnvByApp(DeployLogParam deployLogParam);

    /**
     * 删除环境该应用下的知识模型
     *
     * @param deleteModelDto
     */
    void deleteModelByEnvAndApp(DeleteModelDto deleteModelDto);

    /**
     * 查询正式环境
     *
     * @param appCode
     * @return
     */
    List<String> queryFormalZoneList(String appCode);

    /**
     * 删除应用场景时删除版本记录
     *
     * @param appCode
     */
    void deleteDeployLogByApplication(String appCode);
}
