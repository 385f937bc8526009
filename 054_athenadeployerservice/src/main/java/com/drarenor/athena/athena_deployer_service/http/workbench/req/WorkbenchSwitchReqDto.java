package com.drarenor.athena.athena_deployer_service.http.workbench.req;

import com.drarenor.athena.athena_deployer_service.domain.TenantUser;

import java.util.List;

import lombok.Data;

/**
 * @Description: 切换发布版本请求对象
 */
@Data
public class WorkbenchSwitchReqDto {
    /**
     * 应用部署编号
     */
    private String deployNo;
    /**
     * 应用标识名
     */
    private String application;
    /**
     * 连接器需要的验签条件
     */
    private String deployerToken;
    /**
     * 连接器需要的验签条件
     */
    private String deployerTenantId;
    /**
     * 待部署的租户列表
     */
    private List<TenantUser> tenantUsers;
    /**
     * 请求编号
     */
    private String nonce;
    /**
     * 过期时间
     */
    private Long timestamp;
    /**
     * 验签
     */
    private String signature;

}
