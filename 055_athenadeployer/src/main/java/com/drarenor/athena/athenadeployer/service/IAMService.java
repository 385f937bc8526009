package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.dto.tenant.TenantDTO;
import com.drarenor.athena.athenadeployer.dto.user.UserDTO;

import java.util.List;

/**
 * Token and login calls against the IAM service.
 */
public interface IAMService {

    /**
     * 获取租户立牌
     *
     * @return
     */
    String getTenantToken();

    /**
     * 获取数联云的租户ID
     *
     * @return
     */
    String getTenantId();

    /**
     * 登录数联云系统
     *
     * @param account
     * @param password
     * @return
     */
    UserDTO drarenorLogin(String account, String password);

    /**
     * 检查立牌
     *
     * @param token
     * @return
     */
    UserDTO tokenAnalyze(String token);

    /**
     * 具体租户信息
     *
     * @param master
     * @return
     */
    List<TenantDTO> tenantsByCustomer(String master);
}
