/*
 * Publishes a solution plan to the IAM and GMC services. syncSolutionPlan checks, by the plan's
 * type code, whether an IAM application exists. If it does not, it creates the application and
 * then the commodity. In every successful case it then updates the commodity's name and
 * description. Each invoke method walks a list of environment entries from
 * CommodityMultiEnvSyncDTO.buildList, joins each entry's GMC domain with a fixed path, and calls
 * GmcCommodityApi with the configured app token and that entry's token.
 */
package com.drarenor.athena.integration.assembly.facade;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.config.AssemblyProp;
import com.drarenor.athena.http.iam.service.AppService;
import com.drarenor.athena.integration.assembly.facade.dto.CommodityMultiEnvSyncDTO;
import com.drarenor.athena.integration.assembly.gmc.api.GmcCommodityApi;
import com.drarenor.athena.integration.assembly.gmc.dto.commodity.CreateCommodityRequest;
import com.drarenor.athena.integration.assembly.gmc.dto.commodity.GmcResultDto;
import com.drarenor.athena.integration.assembly.gmc.dto.commodity.UpdateCommodityRequest;
import com.drarenor.athena.integration.assembly.gmc.dto.commodity.UpdateModulesRequest;
import com.drarenor.athena.service.assembly.CommodityService;
import com.drarenor.athena.utils.user.UserHelper;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class GmcCommodityFacadeService  implements CommodityService {

    private final AssemblyProp assemblyProp;
    private final AppService appService;
    private final IamApplicationFacadeService iamApplicationService;
    private final GmcCommodityApi commodityApi;


    @Override
    public void syncSolutionPlan(boolean firstPublish, SolutionPlan solutionPlan) {
        try {
            // The current user's IAM token is read once and passed to every IAM and GMC call made
            // during this publish.
            String iamToken = UserHelper.getCurrentIamToken();
            // 检查应用是否存在
            boolean iamExist = this.appService.checkAppExist(assemblyProp.getAppToken(), iamToken, solutionPlan.getType());
            // A missing application leads to creation followed by the update. An existing
            // application on first publish is only logged. Both branches then fall through to
            // updateCommodity.
            if (!iamExist) {
                // 应用不存在时创建应用和商品
                this.createApplicationAndCommodity(solutionPlan, iamToken);
            }else if (firstPublish) {
                log.info("解决方案发布，IAM已存在同appCode应用，仅更新GMC商品描述：appCode: {}", solutionPlan.getType());
            }

            // 更新商品描述
            this.updateCommodity(solutionPlan, iamToken);
        }catch (Exception e){
            log.error("解决方案[{}]发布时创建应用或商品失败: {}", solutionPlan.getName(), e.getMessage());
            throw new BusinessException("发布失败：" + e.getMessage(), e);
        }
    }

    /**
     * The environment list is built without an appSid, because the update request identifies the
     * commodity by the plan's type code.
     */
    protected void updateCommodity(SolutionPlan solutionPlan, String iamToken) {
        // 更新商品
        List<CommodityMultiEnvSyncDTO> envList = CommodityMultiEnvSyncDTO.buildList(assemblyProp.getGmcDomain(), iamToken);
        UpdateCommodityRequest req = UpdateCommodityRequest.build(solutionPlan.getType(), solutionPlan.getName(), solutionPlan.getDescription());
        this.invokeUpdateCommodity(req, envList);
        log.info("解决方案[{}]更新商品成功", solutionPlan.getName());
    }

    /**
     * The IAM application is created first, and its returned appSid goes into the environment
     * entries. If IAM creation throws, no GMC call is made.
     */
    protected void createApplicationAndCommodity(SolutionPlan solutionPlan, String iamToken) {
        // 创建IAM应用
        Long appSid = this.iamApplicationService.createApplication(iamToken, solutionPlan);

        //构建每个环境
        List<CommodityMultiEnvSyncDTO> multiEnvSyncList = CommodityMultiEnvSyncDTO.buildList(assemblyProp.getGmcDomain(), iamToken, appSid);
        log.info("解决方案[{}]创建应用成功，共{}个区域", solutionPlan.getName(), multiEnvSyncList.size());

        CreateCommodityRequest commodityRequest = CreateCommodityRequest.build(solutionPlan.getType(), this.assemblyProp.getProductCode());
        //创建商品
        this.invokeCreateCommodity(commodityRequest, multiEnvSyncList);
        log.info("解决方案[{}]创建商品成功", solutionPlan.getName());
    }

    /**
     * The app token is looked up by the plan's type code. The modules request is then sent with an
     * empty module list.
     */
    protected void updateModules(String iamToken, SolutionPlan solutionPlan) {
        // 按应用编码获取appToken
        String appToken = appService.findAppTokenByCode(assemblyProp.getAppToken(), iamToken, solutionPlan.getType());
        List<CommodityMultiEnvSyncDTO> appInfo = CommodityMultiEnvSyncDTO.buildList(assemblyProp.getGmcDomain(), iamToken);

        //先组装参数
        UpdateModulesRequest updateRequest = UpdateModulesRequest.build(solutionPlan.getType(), solutionPlan.getName(), appToken, new ArrayList<>());

        //调用接口
        this.invokeUpdateModule(updateRequest, appInfo);
        log.info("解决方案[{}]更新模组成功", solutionPlan.getName());
    }


    /**
     * Calls stop at the first unsuccessful result, so environments already processed keep the
     * created commodity. With buildList's single entry, exactly one call is made.
     */
    protected void invokeCreateCommodity(CreateCommodityRequest request, List<CommodityMultiEnvSyncDTO> envList) {
        for (CommodityMultiEnvSyncDTO envDto : envList) {
            AssemblyProp.EnvConfig envConfig = envDto.getEnvConfig();
            String iamToken = envDto.getToken();

            String gmcDomain = envConfig.getGmcDomain();
            // For example, a domain value D gives the URL D/api/cloudgoods/auto/deploy.
            String url = gmcDomain + "/api/cloudgoods/auto/deploy";

            // The configured app token and the per-entry IAM token are sent together. Only
            // isSuccess decides the outcome; the Boolean payload is not read.
            GmcResultDto<Boolean> responseObj = this.commodityApi.createCommodity(url, assemblyProp.getAppToken(), iamToken, request);
            if (!responseObj.isSuccess()) {
                throw new BusinessException("GMC failed to create the product, error message:" + responseObj.getErrorMessage());
            }
        }
    }

    protected void invokeUpdateModule(UpdateModulesRequest request, List<CommodityMultiEnvSyncDTO> envList) {
        for (CommodityMultiEnvSyncDTO response : envList) {
            AssemblyProp.EnvConfig envConfig = response.getEnvConfig();
            String token = response.getToken();

            // A domain D gives D/api/cloudgoods/modules.
            String gmcUrl = envConfig.getGmcDomain() + "/api/cloudgoods/modules";
            GmcResultDto<Void> responseObj = this.commodityApi.updateModule(gmcUrl, assemblyProp.getAppToken(), token, request);
            if (!responseObj.isSuccess()) {
                throw new BusinessException("更新商品模组信息失败!msg:" + responseObj.getErrorMessage());
            }
        }
    }

    /**
     * As with creation, an environment failure aborts the remaining entries. Earlier environments
     * keep their updated name and description.
     */
    protected void invokeUpdateCommodity(UpdateCommodityRequest request, List<CommodityMultiEnvSyncDTO> envList) {
        for (CommodityMultiEnvSyncDTO response : envList) {
            AssemblyProp.EnvConfig envConfig = response.getEnvConfig();
            String token = response.getToken();

            // A domain D gives D/api/cloudgoods/code.
            String gmcUrl = envConfig.getGmcDomain() + "/api/cloudgoods/code";
            GmcResultDto<Void> responseObj = this.commodityApi.updateCommodity(gmcUrl, assemblyProp.getAppToken(), token, request);
            if (!responseObj.isSuccess()) {
                throw new BusinessException("更新商品基础信息失败!msg:" + responseObj.getErrorMessage());
            }
        }
    }
}
