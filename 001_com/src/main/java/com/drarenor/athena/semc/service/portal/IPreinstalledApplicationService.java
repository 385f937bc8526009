/*
 * Declares operations on PreinstalledApplication records and their instances, which are looked up
 * by app, tenant and user. Unlike most sibling services, it does not extend MyBatis-Plus IService,
 * so no generic CRUD is inherited. Several methods take an AuthoredUser, and details come back as
 * a fastjson JSONObject.
 */
package com.drarenor.athena.semc.service.portal;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.dto.portal.PreinstalledApplicationConfigUpdateDto;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplication;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplicationInstance;

import java.util.List;
import java.util.Map;

public interface IPreinstalledApplicationService {

    List<PreinstalledApplication> queryPreinstalledAppList(AuthoredUser authoredUser);

    /**
     * Combines the user, an appToken string and a primitive long id, so the id cannot be null.
     */
    JSONObject queryPreinstalledAppDetail(AuthoredUser authoredUser, String appToken, long id);

    void updatePreinstalledAppConfig(AuthoredUser authoredUser, PreinstalledApplicationConfigUpdateDto configUpdateDto);

    List<PreinstalledApplication> queryPreinstalledApplicationList(List<Long> formIds);

    /**
     * dataSource and delFlag are single values passed for the whole systemIds list.
     */
    void updateAppInfo(List<Long> systemIds, Integer dataSource, Integer delFlag);

    PreinstalledApplication getPreByCode(String tokenName,String tenantId);

    /**
     * An instance is identified by three values together: app id, tenant id and user id.
     */
    PreinstalledApplicationInstance getPreINstance(Long appId, String tenantId, String userId);

    /**
     * Returns a map keyed by Long that holds PreinstalledApplication values.
     */
    Map<Long,PreinstalledApplication> getPreInfoMap();

    PreinstalledApplication getPreApp(Long systemId);

    Integer delApplicationInstance(List<Long> userIids);
}
