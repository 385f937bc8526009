/*
 * Manages per-tenant "smart user" configurations and looks up which tenant users can still be
 * added. Storage goes through `SmartUserConfigRest`, whose `findList` filters by tenant, user and
 * keyword. `queryUserInTenant` fetches the tenant's users from the IAM service using the app token
 * and the current user's token. It then drops the user whose id equals the tenant id, applies the
 * keyword, and removes users that already have a configuration.
 */
package com.drarenor.athena.agiledataquery.synonym.service.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.synonym.dao.SmartUserConfigRest;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.synonym.domain.CheckSmartUserRequest;
import com.drarenor.athena.agiledataquery.synonym.domain.QuerySmartUserRequest;
import com.drarenor.athena.agiledataquery.synonym.domain.SmartUserConfig;
import com.drarenor.athena.agiledataquery.synonym.domain.po.DeleteVo;
import com.drarenor.athena.agiledataquery.synonym.service.SmartUserConfigService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SmartUserConfigServiceImpl implements SmartUserConfigService {

    private static final Logger log = LoggerFactory.getLogger(SmartUserConfigServiceImpl.class);
    @Resource
    private SmartUserConfigRest smartUserConfigDao;

    @Value("${iamUrl}")
    private String iamUrl;

    @Value(("${iamApToken}"))
    private String appToken;

    private static final String queryAllTenantUser = "/api/iam/v2/tenant/user/list";

    /**
     * Returns true when at least one configuration exists for the tenant and user pair.
     */
    @Override
    public Boolean checkUser(CheckSmartUserRequest request) {
        List<SmartUserConfig> configs = smartUserConfigDao.findList(request.getTenantId(), request.getUserId(), null, null);
        return CollectionUtils.isNotEmpty(configs);
    }

    @Override
    public List<SmartUserConfig> findList(QuerySmartUserRequest request) {
        return smartUserConfigDao.findList(request.getTenantId(), null, request.getKeyWord(), null);
    }

    /**
     * Takes the tenant id from the first element, so the list must be non-empty. Entries whose
     * user already has a configuration in that tenant are dropped; duplicates within the batch
     * itself are kept. Each remaining entry gets a new random UUID.
     */
    @Override
    public void saveAll(List<SmartUserConfig> configs) {
        List<SmartUserConfig> smartUserConfigs = smartUserConfigDao.findList(configs.get(0).getTenantId(), null, null, null);
        configs = configs.stream().filter(config -> CollectionUtils.isEmpty(smartUserConfigs.stream().filter(x -> x.getUserId().equals(config.getUserId()) && x.getTenantId().equals(config.getTenantId())).collect(Collectors.toList()))).collect(Collectors.toList());
        configs.stream().forEach(config -> config.setId(UUID.randomUUID().toString()));
        smartUserConfigDao.saveAll(configs);
    }

    @Override
    public void delete(DeleteVo deleteVo) {
        smartUserConfigDao.delete(deleteVo.getIds());
    }

    @Override
    public List<JSONObject> queryUserInTenant(String tenantId, String keyWord) {
        // Asks for page 1 with page size 1000, so only the first 1000 users returned by IAM are
        // considered.
        String queryUserInTenantsUrl = queryAllTenantUser + "?pageSize=1000&pageNum=1";

        JSONObject paramJson = new JSONObject();
        paramJson.put("tenantId", tenantId);

        String response = HttpUtil.createPost(iamUrl + queryUserInTenantsUrl).header("digi-middleware-auth-app", appToken).header("digi-middleware-auth-user", AthenaUserLocal.getUser().getToken()).body(paramJson.toJSONString()).execute().body();

        try {
            JSONObject responseObj = JSON.parseObject(response);
            List<JSONObject> users = responseObj.getJSONArray("list").toJavaList(JSONObject.class);

            // Drops any user whose id equals the tenant id.
            users = users.stream().filter(user -> !tenantId.equals(user.getString("id"))).collect(Collectors.toList());
            // The keyword is matched as a substring of the user's name or id; an empty keyword
            // keeps everyone.
            if (StringUtils.isNotEmpty(keyWord)) {
                users = users.stream().filter(user -> {
                    String name = user.getString("name");
                    String id = user.getString("id");
                    return name.contains(keyWord) || id.contains(keyWord);
                }).collect(Collectors.toList());
            }

            // Removes users that already have a smart user configuration in this tenant, so only
            // users that can still be added are returned.
            List<SmartUserConfig> configs = smartUserConfigDao.findList(tenantId, null, null, null);
            if (CollectionUtils.isNotEmpty(configs)) {
                List<String> smartUser = configs.stream().map(SmartUserConfig::getUserId).collect(Collectors.toList());
                users = users.stream().filter(user -> !smartUser.contains((String) user.get("id"))).collect(Collectors.toList());
            }

            return users;
        } catch (Exception e) {
            JSONObject responseObj = JSON.parseObject(response);
            log.error("查询用户失败:{}", response);
            throw new DWBusinessException(responseObj.getString("errorMessage"));
        }
    }
}
