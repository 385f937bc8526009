/*
 * Publishes a solution plan to the GMC commodity layer, creating the IAM application and the GMC
 * commodity first when they are needed. syncSolutionPlan asks IAM whether an app whose code equals
 * the plan type already exists. If none exists, it creates the IAM app through
 * IamApplicationFacadeService and then the commodity. In every case it then updates the
 * commodity's name and description. Each invoke method loops over the target list built by
 * CommodityMultiEnvSyncDTO.buildList and builds a URL from each entry's GMC domain. It calls
 * GmcCommodityApi with the configured app token and the entry's IAM token, and stops with a
 * BusinessException at the first response that is not successful.
 */
package com.drarenor.athena.integration.facade;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.config.AssemblyProp;
import com.drarenor.athena.config.AssemblyProp.EnvConfig;
import com.drarenor.athena.http.iam.service.AppService;
import com.drarenor.athena.integration.CommodityService;
import com.drarenor.athena.integration.api.gmc.GmcCommodityApi;
import com.drarenor.athena.integration.api.gmc.dto.commodity.CreateCommodityRequest;
import com.drarenor.athena.integration.api.gmc.dto.commodity.GmcResultDto;
import com.drarenor.athena.integration.api.gmc.dto.commodity.UpdateCommodityRequest;
import com.drarenor.athena.integration.api.gmc.dto.commodity.UpdateModulesRequest;
import com.drarenor.athena.integration.facade.dto.CommodityMultiEnvSyncDTO;
import com.drarenor.athena.utils.user.UserHelper;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Gmc商品API（开放商品层）
 *
 */
@Slf4j
@AllArgsConstructor
public class GmcCommodityFacadeService implements CommodityService {

    /**
     * Supplies the app token sent on every GMC and IAM call, plus the GMC domain and the product
     * code.
     */
    private final AssemblyProp assemblyProp;

    private final AppService appService;

    private final IamApplicationFacadeService iamApplicationService;

    private final GmcCommodityApi commodityApi;

    /**
     * 解决方案发布 (创建开放商品、创建租户授权商品）
     * @param solutionPlan 解决方案对象
     */
    @Override
    public void syncSolutionPlan(boolean firstPublish,SolutionPlan solutionPlan) {
        try {
            //0. 现需判断IAM是否已存在同appCode应用，如已存在则只做GMC的商品描述更新
            String iamToken = UserHelper.getCurrentIamToken();
            // The plan type serves as the appCode, and the current user's IAM token authorises the
            // check.
            boolean iamExist = this.appService.checkAppExist(assemblyProp.getAppToken(), iamToken, solutionPlan.getType());
            // Creation runs only when no app exists, so publishing a plan whose app is already
            // present creates nothing new.
            if(!iamExist) {
                //1．创建iam应用和GMC商品
                createApplicationAndCommodity(solutionPlan, iamToken);
            } else if(firstPublish){
                // Only logs here; the basic-info update below runs for first and later publishes
                // alike.
                log.info("解决方案发布，IAM已存在同appCode应用，仅更新GMC商品描述：appCode: {}", solutionPlan.getType());
            }

            //2. 更新GMC商品基础信息
            updateCommodity(solutionPlan, iamToken);

        } catch (Exception e) {
            // Only the message is logged, so the stack trace goes no further than the exception's
            // cause.
            log.error("解决方案[{}]发布时创建应用或商品失败: {}", solutionPlan.getName(), e.getMessage());
            // Any failure is rewrapped here with the "发布失败：" prefix, including a BusinessException
            // from an invoke method, and the original is kept as the cause.
            throw new BusinessException("发布失败：" + e.getMessage(), e);
        }
    }

    /**
     * GMC商品基础信息更新调用
     * @param solutionPlan 解决方案对象
     * @param iamToken  创建者token
     */
    protected void updateCommodity(SolutionPlan solutionPlan, String iamToken) {
        // No app id is passed, because the update request identifies the commodity by plan type.
        List<CommodityMultiEnvSyncDTO> envList = CommodityMultiEnvSyncDTO.buildList(assemblyProp.getGmcDomain(), iamToken);

        //更新商品基础信息
        UpdateCommodityRequest req = UpdateCommodityRequest.build(solutionPlan.getType(), solutionPlan.getName(), solutionPlan.getDescription());
        // Throws on the first target whose GMC response is not successful.
        invokeUpdateCommodity(req, envList);

        log.info("解决方案[{}]更新商品成功", solutionPlan.getName());
    }

    /**
     * GMC商品和IAM应用创建调用
     * @param solutionPlan 解决方案对象
     * @param iamToken  创建者token
     */
    protected void createApplicationAndCommodity(SolutionPlan solutionPlan, String iamToken) {
        //1．创建iam应用
        //2. GMC创建商品
        Long appSid = iamApplicationService.createApplication(iamToken, solutionPlan);
        // Carries the new app id, although invokeCreateCommodity reads only the domain and token
        // from each entry.
        List<CommodityMultiEnvSyncDTO> multiEnvSyncList = CommodityMultiEnvSyncDTO.buildList(assemblyProp.getGmcDomain(), iamToken, appSid);

        log.info("解决方案[{}]创建应用成功，共{}个区域", solutionPlan.getName(), multiEnvSyncList.size());

        // The commodity is keyed by plan type and the configured product code.
        CreateCommodityRequest commodityRequest = CreateCommodityRequest.build(solutionPlan.getType(), assemblyProp.getProductCode());
        invokeCreateCommodity(commodityRequest, multiEnvSyncList);

        log.info("解决方案[{}]创建商品成功", solutionPlan.getName());
    }

    /**
     * 以空模组列表更新GMC商品的模组信息
     * @param iamToken  token
     * @param solutionPlan 解决方案对象
     */
    protected void updateModules(String iamToken, SolutionPlan solutionPlan) {
        // 1. 查询IAM应用token
        String appToken = this.appService.findAppTokenByCode(assemblyProp.getAppToken(), iamToken, solutionPlan.getType());
        // Uses the current user's token, while the request below carries the app's own token.
        List<CommodityMultiEnvSyncDTO> appInfo = CommodityMultiEnvSyncDTO.buildList(assemblyProp.getGmcDomain(), iamToken);

        // The module list sent is always empty.
        UpdateModulesRequest updateRequest = UpdateModulesRequest.build(solutionPlan.getType(), solutionPlan.getName(), appToken, new ArrayList<>());
        // Throws on the first unsuccessful response.
        invokeUpdateModule(updateRequest, appInfo);
        log.info("解决方案[{}]更新模组成功", solutionPlan.getName());
    }

    /**
     * 调用商品创建开放API
     * @param request 开放商品创建请求
     * @param envList 创建GMC商品时所需的iam应用信息
     */
    protected void invokeCreateCommodity(CreateCommodityRequest request, List<CommodityMultiEnvSyncDTO> envList) {
        //商品在多区域创建
        for (CommodityMultiEnvSyncDTO envDto : envList) {
            EnvConfig envConfig = envDto.getEnvConfig();
            String iamToken = envDto.getToken();
            String gmcDomain = envConfig.getGmcDomain();
            // The path is appended as-is, so a domain ending in "/" yields a double slash.
            String url = gmcDomain + "/api/cloudgoods/auto/deploy";

            // The configured app token and the per-target IAM token both go with the request.
            GmcResultDto<Boolean> responseObj = commodityApi.createCommodity(url, assemblyProp.getAppToken(), iamToken, request);
            // Targets already processed keep their commodity when a later one fails; nothing is
            // undone.
            if(!responseObj.isSuccess()) {
                throw new BusinessException("GMC failed to create the product, error message:" + responseObj.getErrorMessage());
            }
        }
    }


    /**
     * 进行商品模组信息更新调用
     * @param request 模组信息更新请求
     * @param envList 应用信息
     */
    protected void invokeUpdateModule(UpdateModulesRequest request, List<CommodityMultiEnvSyncDTO> envList) {
        // 3. 多区域/env更新商品的模组信息
        for (CommodityMultiEnvSyncDTO response : envList) {
            EnvConfig envConfig = response.getEnvConfig();
            String token = response.getToken();
            // Targets the modules endpoint of each target's GMC domain.
            String gmcUrl = envConfig.getGmcDomain() + "/api/cloudgoods/modules";
            GmcResultDto<Void> responseObj = commodityApi.updateModule(gmcUrl, assemblyProp.getAppToken(), token, request);
            if(!responseObj.isSuccess()) {
                throw new BusinessException("更新商品模组信息失败!" + "msg:" + responseObj.getErrorMessage());
            }
        }
    }

    /**
     * 进行商品基础信息更新调用
     * @param request 基础信息更新请求
     * @param envList 应用信息
     */
    protected void invokeUpdateCommodity(UpdateCommodityRequest request, List<CommodityMultiEnvSyncDTO> envList) {
        // 2. 多区域/env更新商品的基础信息
        for (CommodityMultiEnvSyncDTO response : envList) {
            EnvConfig envConfig = response.getEnvConfig();
            String token = response.getToken();
            // Targets the basic-info endpoint of each target's GMC domain.
            String gmcUrl = envConfig.getGmcDomain() + "/api/cloudgoods/code";
            GmcResultDto<Void> responseObj = commodityApi.updateCommodity(gmcUrl, assemblyProp.getAppToken(), token, request);
            if(!responseObj.isSuccess()) {
                throw new BusinessException("更新商品基础信息失败!" + "msg:" + responseObj.getErrorMessage());
            }
        }
    }

}
