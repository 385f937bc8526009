/*
 * Declares the deployment operations: packaging an application's publishable data into a compiled
 * bundle, scheduling a deploy of a chosen bundle and returning its deploy number, and reading back
 * bundles, deploy logs, the latest deploy and the step details of one deploy.
 */
package com.drarenor.athena.service;

import com.drarenor.athena.dto.AppCompileDataResult;
import com.drarenor.athena.dto.CompileParam;
import com.drarenor.athena.dto.DeployBasicInfoResDto;
import com.drarenor.athena.dto.DeployDetailInfoResDto;
import com.drarenor.athena.dto.DeployLogParamDto;
import com.drarenor.athena.dto.DeployLogResDto;
import com.drarenor.athena.dto.DeployParam;

import java.io.File;
import java.util.List;

public interface DeployService {
    String addDeployPlan(DeployParam deployParam);

    String compile(CompileParam compileParam);

    DeployDetailInfoResDto queryDeployDetail(String deployNo, String application);

    void writeCompileData(String application, File directory);

    List<AppCompileDataResult> queryCompileData(List<String> application);

    List<DeployLogResDto> queryDeployLogByEnv(DeployLogParamDto deployLogParamDto);

    DeployBasicInfoResDto queryLatestDeployInfo(String application);
}
