/*
 * Declares the ERP SSO record service. On top of the MyBatis-Plus IService CRUD for ErpSsoInfo it
 * adds tenant and scope listings and a lookup of tenant ids by app id. It also builds a map of
 * records keyed by Long id from a list of String ids, updates status and bind flags, and saves or
 * updates a record while returning its id.
 */
package com.drarenor.athena.semc.service.sso;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.dto.erpsso.AddSsoInfoReq;
import com.drarenor.athena.semc.dto.erpsso.QueryDisplayReq;
import com.drarenor.athena.semc.dto.erpsso.QuerySsoListReq;
import com.drarenor.athena.semc.entity.sso.ErpSsoInfo;

import java.util.List;
import java.util.Map;

public interface IErpSsoInfoService extends IService<ErpSsoInfo> {

    List<ErpSsoInfo> querySsoList(String tenantId, Integer protocolType);

    List<ErpSsoInfo> existByNameOrAppToken(Long id, String appCode, String appName, String appToken);

    void deleteErpSsoParams(Long ssoId);

    ErpSsoInfo querySsoInfo(Long ssoId);

    int updateSsoStatus(Long ssoInfoId, Integer status);

    void updateBindFlag(List<Long> ssoIdList, Integer userBindFlag);

    List<ErpSsoInfo> querySsoListByScope(QuerySsoListReq querySsoListReq);

    List<String> queryTenantIdByAppId(String appId);

    Map<Long, ErpSsoInfo> getErpInfoMap(List<String> csIdList);

    List<ErpSsoInfo> erpSsoInfoWithParams();

    ErpSsoInfo erpSsoInfoWithParams(AuthoredUser user, QueryDisplayReq req);

    Long saveOrUpdateSsoInfo(AddSsoInfoReq addSsoInfoReq);
}
