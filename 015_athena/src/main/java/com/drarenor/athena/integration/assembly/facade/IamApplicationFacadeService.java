/*
 * Creates an IAM application for a solution plan. The request is built from the plan plus the
 * configured GMC logo image URL, then sent with the configured app token and the caller's IAM
 * token. On success it returns the result's data as the new application's id, which the commodity
 * facade attaches to its GMC environment entries. Otherwise it throws BusinessException carrying
 * IAM's message.
 */
package com.drarenor.athena.integration.assembly.facade;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.bo.assembly.SolutionPlan;
import com.drarenor.athena.config.AssemblyProp;
import com.drarenor.athena.http.iam.dto.ResultDto;
import com.drarenor.athena.integration.assembly.iam.api.IamApplicationApi;
import com.drarenor.athena.integration.assembly.iam.dto.application.IamCreateApplicationRequest;
import com.drarenor.athena.service.assembly.ApplicationService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class IamApplicationFacadeService implements ApplicationService {

    private final AssemblyProp assemblyProp;
    private final IamApplicationApi iamApplicationApi;

    @Override
    public Long createApplication(String iamToken, SolutionPlan solutionPlan) {
        IamCreateApplicationRequest appRequest = IamCreateApplicationRequest.build(solutionPlan, assemblyProp.getSolution().getGmcLogoImgUrl());
        ResultDto<Long> responseObj = this.iamApplicationApi.createApplication(assemblyProp.getAppToken(), iamToken, appRequest);
        if (responseObj.getSuccess()) {
            return responseObj.getData();
        }
        throw new BusinessException("IAM failed to create the app, error message:" + responseObj.getMessage());
    }
}
