/*
 * Contract for release pipelines, where TenantPipeLine objects are queried by app, for the index
 * page, by operate or by tenant id. They can also be inserted, updated, and deleted by id. A
 * DeployParamV3 is verified against compile data and against publish logs. Deploy logs, executing
 * info, tenant results and test-environment compile codes are queried, and environments are listed
 * by operate, service id or app.
 */
package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.AppCompileDataResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.AppTenantResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.DeployExecutingInfo;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.DeployLogParam;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.DeployLogResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.EnvApp;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Node;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.TenantPipeLine;

import java.util.List;

public interface ReleasePipeLineService {
    /**
     * 查询租户流水线数据
     */
    TenantPipeLine queryTenantPipelineByApplication(String appCode);

    /**
     * 查询租户管道列表
     */
    TenantPipeLine queryTenantPipeline4IndexPage();

    /**
     * 查询租户管道/ISDE
     */
    TenantPipeLine queryTenantPipelineByOperate(String operate);

    /**
     * 验证部署编译数据对应
     */
    void verifyCompileData(DeployParamV3 param);

    /**
     * 验证发布日志
     */
    void verifyPublishLog(DeployParamV3 param);

    /**
     * 根据用户的时间 等信息查询部署日志
     */
    List<DeployLogResult> queryDeployLogByEnv(DeployLogParam param);

    /**
     * 查找执行的部署log
     */
    DeployExecutingInfo queryDeployLog(String deployNo,String appCode,String tenantId,String env);

    /**
     * 查找租户结果
     */
    List<AppTenantResult> queryAppTenantResult(String appCode ,String deployNo,String tenantId);

    /**
     * 查询测试环境编译代码
     */
    List<AppCompileDataResult> queryTestEnvCompileCodeList(List<String> appCodes,String env);

    /**
     * 通过应用上下文列表，serviceid
     */
    List<EnvApp> queryAppListByEnvServiceId(String env, String serviceId);

    /**
     * 验证ISDE租户列表
     */
    List<Env> queryEnvsByOperate(String operate);

    /**
     * Returns every Node with no filter.
     */
    List<Node> queryAllNode();

    TenantPipeLine getTenantPipeLineByTenantId(String tenantId);

    /**
     * Insert and update both return a TenantPipeLine, while delete below takes only the id string.
     */
    TenantPipeLine insert(TenantPipeLine tenantPipeLine);

    TenantPipeLine update(TenantPipeLine tenantPipeLine);

    void delete(String id);

    /**
     * Lists Env entries for one app code, alongside queryEnvsByOperate, which filters by operate.
     */
    List<Env> queryEnvsByApplication(String appCode);
}
