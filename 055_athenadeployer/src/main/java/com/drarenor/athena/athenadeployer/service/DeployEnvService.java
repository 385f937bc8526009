/*
 * Contract for reading and maintaining deploy environment services. It offers brief and full
 * listings, lookup by service id, save, update and delete by service id. Save and update both
 * return the resulting DeployServiceAndEnvInfoDto.
 */
package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployServiceInfo;
import com.drarenor.athena.athenadeployer.dto.manage.DeployServiceAndEnvInfoDto;

import java.util.List;

public interface DeployEnvService {

    /**
     * 获取数据库的环境服务
     */
    List<DeployServiceInfo> queryEnvServiceBriefInfo();

    /**
     * 获取全部环境服务服务
     */
    List<DeployServiceAndEnvInfoDto> queryAllEnvService();

    /**
     * Takes only a service area string and returns no value.
     */
    void setSameArea(String serviceArea);


    /**
     * 根据service查询
     */
    DeployServiceAndEnvInfoDto queryEnvServiceByServiceId(String service);

    /**
     * 保存部署环境服务
     */
    DeployServiceAndEnvInfoDto save(DeployServiceAndEnvInfoDto remoteDeployServiceDto);


    /**
     * 更新请求信息部署服务
     */
    DeployServiceAndEnvInfoDto update(DeployServiceAndEnvInfoDto deployServiceInfo);

    /**
     * 通过环境 ID 删除服务
     */
    void deleteByServiceId(String serviceId);
}
