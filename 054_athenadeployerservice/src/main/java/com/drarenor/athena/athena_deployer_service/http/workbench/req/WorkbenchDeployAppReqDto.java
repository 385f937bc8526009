/*
 * Carries a workbench application publish request and builds it, signed, from publish parameters.
 * The create method copies the compiled file id, application, deployer tenant and token, target
 * tenant list and environment from a CustomPublishParam. It then generates a random nonce and an
 * expiry one hour ahead, and signs the two together. create leaves deployNo and compileNo null;
 * callers set them separately.
 */
package com.drarenor.athena.athena_deployer_service.http.workbench.req;

import cn.hutool.core.util.IdUtil;

import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.util.KmSecurityUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * @Description: 工作台应用发布请求对象
 */
@Data
public class WorkbenchDeployAppReqDto {
    /**
     * 编译文件id
     */
    private String compiledDataFileId;
    /**
     * 应用部署编号
     */
    private String deployNo;
    /**
     * 应用编译编号
     */
    private String compileNo;
    /**
     * 应用标识
     */
    private String application;
    /**
     * 发布租户id
     */
    private String deployerTenantId;
    /**
     * 发布人token
     */
    private String deployerToken;
    /**
     * 待部署的租户列表
     */
    private List<TenantUser> tenantUsers;
    /**
     * 部署的环境dev,uat,prod
     */
    private String env;
    /**
     * 签名
     */
    private String signature;
    /**
     * 随机字符串
     */
    private String nonce;
    /**
     * 过期时间
     */
    private Long timestamp;

    /**
     * Requires getCompileData() and getCurrentUser() to be non-null, otherwise this throws a
     * NullPointerException.
     */
    public static WorkbenchDeployAppReqDto create(CustomPublishParam customPublishParam){
        WorkbenchDeployAppReqDto workbenchDeployAppReqDto = new WorkbenchDeployAppReqDto();
        workbenchDeployAppReqDto.setCompiledDataFileId(customPublishParam.getCompileData().getString("compiledDataFileId"));
        workbenchDeployAppReqDto.setApplication(customPublishParam.getApplication());
        workbenchDeployAppReqDto.setDeployerTenantId(customPublishParam.getCurrentUser().getTenantId());
        workbenchDeployAppReqDto.setDeployerToken(customPublishParam.getCurrentUser().getToken());
        workbenchDeployAppReqDto.setTenantUsers(customPublishParam.getTenantUsers());
        workbenchDeployAppReqDto.setEnv(customPublishParam.getEnv());
        workbenchDeployAppReqDto.setNonce(IdUtil.fastSimpleUUID());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The timestamp is an expiry, not the creation time: if now is 1,000,000 ms since the
        // epoch, the stored value is 4,600,000.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        workbenchDeployAppReqDto.setTimestamp(calendar.getTimeInMillis());
        // The signed text is the nonce followed directly by the decimal timestamp, with no
        // separator; for example nonce abc and timestamp 4600000 sign abc4600000. Nonce and
        // timestamp must be set before this line, and changing either later makes the signature
        // stale.
        workbenchDeployAppReqDto.setSignature(KmSecurityUtils.sign(workbenchDeployAppReqDto.getNonce() + workbenchDeployAppReqDto.getTimestamp()));
        return workbenchDeployAppReqDto;
    }
}
