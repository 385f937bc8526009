/*
 * Contract for the V3 deployment flow, keyed throughout by a deploy number and an app code.
 * DeployParamV3 drives deploying, adding deploy and switch plans, switching to production and the
 * async deploys. Deploy logs and DeployDetailV2 records are saved, queried, corrected and
 * batch-inserted. Model-driven, action and API data are published or deleted per address, app and
 * environment. Progress comes back as a BigDecimal, and compiled data can also be uploaded as a
 * multipart file.
 */
package com.drarenor.athena.athenadeployer.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.QueryDeployLogParam;
import com.drarenor.athena.athenadeployer.domain.deploy.QueryDeployLogResult;
import com.drarenor.athena.athenadeployer.dto.deployer.AddPlanResp;
import com.drarenor.athena.athenadeployer.dto.deployer.DeployTaskInfoResDto;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface DeployServiceV3 {
    /**
     * 部署测试环境
     * @param deployParamV3
     */
    void deploy(DeployParamV3 deployParamV3);

    /**
     * 添加部署方案
     * @param deployParamV3
     */
    String addDeployPlan(DeployParamV3 deployParamV3);
    /**
     * 添加部署方案，针对于专属语义
     * @param deployParamV3
     */
    String addPrivateDeployApp(DeployParamV3 deployParamV3);
    /**
     * 切换成正式环境
     * @param deployParamV3
     */
    void switch2Prod(DeployParamV3 deployParamV3);

    /**
     * 查询最新的compileDate和Version
     * @return
     */
    JSONObject queryLatestApplicationInfo(String appCode);

    /**
     * 保存部署详情
     * @param appCodes
     * @param deployNo
     * @param result
     */
    void saveDeployLog(List<String> appCodes, String deployNo, Boolean result);


    /**
     * Returns every DeployDetailV2 under one deploy number with no app filter; the next method
     * narrows the same lookup to one app code.
     */
    List<DeployDetailV2> queryDeployDetails(String deployNo);

    /**
     * 按应用查询部署详情
     *
     * @param deployNo
     * @param appCode
     * @return
     */
    List<DeployDetailV2> queryDeployDetailByApplication(String deployNo, String appCode);
    /**
     * Two async deploy entry points take the same DeployParamV3; the V2 variant is a separate
     * method, not an overload, so callers pick one by name.
     */
    void asyncDeploy(DeployParamV3 param);
    void asyncDeployV2(DeployParamV3 param);

    /**
     * Returns one QueryDeployLogResult object built from the query parameter, rather than a list
     * of DeployLog.
     */
    QueryDeployLogResult queryDeployLog(QueryDeployLogParam QueryDeployLogParam);

    /**
     * Overload of saveDeployLog that records one app for one environment and tenant. It carries
     * the compile code, JSON data, tap version, deploy account and the full DeployParamV3. The
     * earlier overload instead marks a list of app codes with one Boolean result.
     */
    void saveDeployLog(String compileCode, String appCode, String env, JSONObject data, String deployTenantId, String tapVersion, String deployAccount, DeployParamV3 param);
    /**
     * 数据驱动同步
     *
     */
    void modelDrivenPublish(String address, String appCode, String token, List<JSONObject> compileData, List<TenantUser> templateTenantUser, String tenantId);

    /**
     * 构建 deploy_detail_v2
     * @param appCode
     * @param tenants
     * @param version
     * @param compileData
     * @param templateTenants
     */
    void recordAdTemplateTenantDeployInfo(String appCode, List<TenantUser> tenants, String version, List<JSONObject> compileData, List<JSONObject> templateTenants);

    /**
     * 添加切换场景的方案
     *
     * @param param
     */
    AddPlanResp addSwitchPlan(DeployParamV3 param);

    /**
     * Removes model-driven data for one app and environment at the given address; the data to
     * remove is passed as JSON objects.
     */
    void deleteModelDriven(String address, String appCode, String env, List<JSONObject> modelData);

    /**
     * Action and API metadata deletions take the same address, app code, environment and JSON list
     * shape as the model-driven delete above.
     */
    void deleteActionMetaData(String address, String appCode, String env, List<JSONObject> actionMeta);
    void deleteApiMetaData(String address, String appCode, String env, List<JSONObject> apiMeta);
    /**
     * 添加切换的专属语义场景方案
     *
     * @param param
     */
    AddPlanResp addPrivateSwitchPlan(DeployParamV3 param);

    /**
     * Error and warning detail records share one signature: tenant id, app code, environment,
     * tenant name and the Exception to record.
     */
    void insertErrorMsgInDeployDetail(String deployTenantId, String appCode, String env, String tenantName, Exception e);
    void insertWarnMsgInDeployDetail(String deployTenantId, String appCode, String env, String tenantName, Exception e);

    /**
     * 获取流程百分比
     * @param deployNo
     * @param appCode
     * @return
     */
    BigDecimal getApplicationProcess(String deployNo,String appCode);

    /**
     * 修正部署日志中的异常数据
     * @param appCodes
     */
    void adjustAbnormalDataInDeployerLog(String appCodes);

    /**
     * 失败数据收集列表
     * @return
     */
    List<DeployLog> getAllDeployExecutingRecord();

    /**
     *  批量返回 Deploy_Log 数据
     * @param deployNos
     * @return
     */
    List<DeployLog> getDeployExecutingResultByIds(List<String> deployNos);

    void updateFailResultByIds(List<String> allAppCode);

    /**
     * Inserts a list of DeployDetailV2 in one call; insertDeployDetail below takes a single
     * record.
     */
    void batchInsert(List<DeployDetailV2> deployDetails);

    /**
     * Same shape as getAllDeployExecutingRecord: no arguments and a DeployLog list in return.
     */
    List<DeployLog> getAllSwitchExecutingRecord();

    /**
     * Scoped by app code, environment and tenant id together.
     */
    void deleteRuntimeAppData(String appCode, String env, String tenantId);

    /**
     * Returns deploy data as raw JSON objects for one deploy number and app code.
     */
    List<JSONObject> queryDeployData(String deployNo, String appCode);

    /**
     * The result is passed as a free-form String, unlike the Boolean taken by saveDeployLog(List,
     * String, Boolean).
     */
    void updateDeployLogResult(String deployNo, String appCode, String result);

    void insertDeployDetail(DeployDetailV2 deployDetailV2);

    /**
     * Keyed by a result number and an app code, and returns DeployTaskInfoResDto rather than
     * DeployDetailV2.
     */
    List<DeployTaskInfoResDto> queryDeployDetail(String resultNo, String appCode);

    /**
     * Takes the whole DeployParamV3 and returns nothing.
     */
    void switchAsaApplicationVersion(DeployParamV3 param);

    /**
     * Takes the same deploy number and app code and returns the same BigDecimal as
     * getApplicationProcess, but is kept as a separate method.
     */
    BigDecimal getApplicationProcess4Agile(String deployNo, String appCode);

    /**
     * 专属语义编译文件上传&解析
     */
    String privateUploadCompiledData(MultipartFile file, String compileVersion,String ignoreCompare);
    /**
     * 查询用户的部署记录
     */
    List<DeployLog> privateQueryDeployLog(String userId);
}
