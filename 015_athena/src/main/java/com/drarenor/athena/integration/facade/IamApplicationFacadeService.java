/*
 * Creates an IAM application for a solution plan and returns its id. It builds the request from
 * the plan and the configured GMC logo URL, then calls the IAM API with the configured app token
 * and the caller's token. A BusinessException carrying IAM's message is thrown when the call
 * reports failure.
 */
package com.drarenor.athena.integration.facade;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.config.AssemblyProp;
import com.drarenor.athena.http.iam.dto.ResultDto;
import com.drarenor.athena.integration.ApplicationService;
import com.drarenor.athena.integration.api.iam.IamApplicationApi;
import com.drarenor.athena.integration.api.iam.dto.application.IamCreateApplicationRequest;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * IAM应用API
 *
 */
@Service
@AllArgsConstructor
public class IamApplicationFacadeService implements ApplicationService {

    private final AssemblyProp assemblyProp;

    private final IamApplicationApi iamApplicationApi;

    /**
     * iam创建应用
     * @param iamToken token
     * @param solutionPlan 解决方案模型
     * @return iam应用id
     */
    @Override
    public Long createApplication(String iamToken, SolutionPlan solutionPlan) {
        // 生成应用创建请求并创建应用
        IamCreateApplicationRequest appRequest = IamCreateApplicationRequest.build(solutionPlan, assemblyProp.getSolution().getGmcLogoImgUrl());
        // The configured app token goes first and the caller's IAM token second.
        ResultDto<Long> responseObj = iamApplicationApi.createApplication(assemblyProp.getAppToken(),iamToken, appRequest);
        // TODO  若创建异常，则删除已创建的应用

        if(responseObj.getSuccess()) {
            // This id becomes the appSid in the GMC target list built afterwards.
            return responseObj.getData();
        }
        // Reached only when IAM reports failure; the caller then skips commodity creation.
        throw new BusinessException("IAM failed to create the app, error message:" + responseObj.getMessage());
    }

}
