/*
 * Declares smart-user configuration operations: a Boolean user check, request-based listing, batch
 * save, deletion through a DeleteVo, and a tenant user search by name.
 */
package com.drarenor.athena.agiledataquery.synonym.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.synonym.domain.CheckSmartUserRequest;
import com.drarenor.athena.agiledataquery.synonym.domain.QuerySmartUserRequest;
import com.drarenor.athena.agiledataquery.synonym.domain.SmartUserConfig;
import com.drarenor.athena.agiledataquery.synonym.domain.po.DeleteVo;

import java.util.List;

public interface SmartUserConfigService {
     Boolean checkUser(CheckSmartUserRequest request);

     /**
      * 查询列表
      * @param request
      * @return
      */
     List<SmartUserConfig> findList(QuerySmartUserRequest request);

     /**
      * 保存
      * @param smartUserConfigs
      */
     void saveAll(List<SmartUserConfig> smartUserConfigs);

     /**
      * 删除
      * @param smartUserConfigs
      */
     void delete(DeleteVo smartUserConfigs);

     /**
      * Returns untyped fastjson objects for the users found in one tenant, rather than a domain
      * class.
      */
     List<JSONObject> queryUserInTenant(String tenantId, String userName);
}
