/*
 * Declares authority operations: generating authority from an AuthorityConfigVO, generating
 * basic-data and statement authority by app code or by code, starting project authority for an
 * app, and granting authority or global-message authority to users. Every method here is marked
 * AllowAnonymous and throws Exception.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.kg.authority.AuthorityConfigVO;

public interface IAuthorityService extends DWService {

    @AllowAnonymous
    Object postGenerateAuthority(AuthorityConfigVO authorityConfigVO) throws Exception;

    @AllowAnonymous
    Object postGenerateBasicDataAuthorityByAppCode(String appCode) throws Exception;

    @AllowAnonymous
    Object postGenerateBasicDataAuthorityByCode(String code) throws Exception;

    @AllowAnonymous
    Object postStatementAuthorityByAppCode(String appCode) throws Exception;

    @AllowAnonymous
    Object postStatementAuthorityByCode(String code) throws Exception;

    @AllowAnonymous
    Object postStartProjectAuthorityByAppCode(String appCode) throws Exception;

    /**
     * The grant calls take the same AuthorityConfigVO type as postGenerateAuthority.
     */
    @AllowAnonymous
    Object postGrantAuthorityToUser(AuthorityConfigVO authorityConfigVO) throws Exception;

    @AllowAnonymous
    Object postGrantGlobalMessageAuthorityToUser(AuthorityConfigVO authorityConfigVO) throws Exception;

    @AllowAnonymous
    Object postTenantBasicDataByAppCodeAndId(AuthorityConfigVO authorityConfigVO) throws Exception;

}
