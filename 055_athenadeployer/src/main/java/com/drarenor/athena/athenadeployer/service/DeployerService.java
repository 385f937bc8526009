/*
 * Contract for the older version-based deployer. It covers deploying by command or from uploaded
 * zip files, finding the latest version and raising it after precompile, deploy and switch logs,
 * and switching or reverting versions for a tenant list. It also handles tenant deploy, task
 * release, system parameter sync, custom-publish queries and downloading compiled data files.
 * deploy is overloaded: the first form takes a command, version, deploy number, tenant, async flag
 * and user; the second takes a version, files, a tenant and a token.
 */
package com.drarenor.athena.athenadeployer.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.application.ApplicationCustomPublishDto;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployVersion;
import com.drarenor.athena.athenadeployer.dto.deployer.Pagination;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface DeployerService {

    /**
     * 部署每个应用程序，默认异步
     *
     * @param exeCommand, 根据部署状态执行命令 (每个租户的预编译版本号，也就是预部署，切换手动选择版本)
     */
    void deploy(String exeCommand,String version,String deployNo,String tenantId,Boolean asyncFlag,AthenaUser user);

    /**
     * 部署上传的.zip
     *
     */
    void deploy(String version, File[] files, String tenantId, String token);

    /**
     * 查找最新版本代码
     */
    public DeployVersion queryLatestVersion();


    /**
     * 预编译成功，版本号增加
     */
    public void versionIncrease(DeployVersion deployVersion, Map<String, String> compileMessage);

    /**
     * 查询版本列表
     */
    List<String> queryVersionList();

    /**
     * 添加部署日志
     */
    void addDeployLog(DeployLog deployLog);

    /**
     * 创建切换日志
     */
    void addSwitchLog(DeployLog deployLog);

    /**
     * 查询部署记录
     */
    List<DeployLog> queryDeployLogs();

    /**
     * 查询切换记录
     */
    List<DeployLog> querySwitchLogs();

    /**
     * 获取全局版本信息
     */
    JSONObject queryGlobalVersion(String tenantId);


    /**
     * 切换版本
     */
    void switchVersion(List<String> tenantIds, String switchVersion);

    /**
     * 回滚版本
     */
    void revert(String switchVersion);

    /**
     * 租户部署
     */
    void tenantDeploy(String tenantId,List<String> appCodes);

    /**
     * 任务发布
     */
    void taskRelease(String tenantId,String deployEnv);

    /**
     * 同步系统参数
     */
    public void systemParamSync();

    /**
     * 根据类型和租户ID查询服务参数列表
     */
    List<Map> findSvcParamListByTypeAndTenantId(int svcParamId,String tenantId);

    /**
     * 查询允许自定义发布的应用程序 AppCodes
     */
    Map<String,Boolean> queryAllowCustomPublishApplication(ApplicationCustomPublishDto dto);

    /**
     * 查询已发布的应用程序列表
     */
    List<DeployLog> queryPublishApplication(ApplicationCustomPublishDto dto);

    /**
     * 确定自定义发布应用程序 AppCodes
     */
    Map<String,Boolean> queryCustomPublishApplication(ApplicationCustomPublishDto dto);

    /**
     * 下载编译数据文件
     */
    File[] getCompiledDataFiles(String path, JSONObject compileData);

    /**
     * Pages operate logs for a tenant, environment and user role; the two Integer arguments are a
     * total size and a batch size, and the result is a Pagination.
     */
    Pagination queryOperateLogs(String tenantId, String environment, String userRole, Integer totalSize, Integer batSize);

    /**
     * Reads one String value by environment, tenant id and key.
     */
    String getSomeValue(String environment, String tenantId, String key);
}
