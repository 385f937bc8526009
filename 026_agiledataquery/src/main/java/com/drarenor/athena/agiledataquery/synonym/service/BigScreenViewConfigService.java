/*
 * Declares the big-screen display settings operations for a tenant and app: a sync step, list and
 * single lookups, an update, and a lookup of the tenant/app "custom" row.
 * BigScreenViewConfigServiceImpl below implements them against BigScreenViewConfigDao.
 */
package com.drarenor.athena.agiledataquery.synonym.service;

import com.drarenor.athena.agiledataquery.domain.BigScreenViewConfig;

import java.util.List;

public interface BigScreenViewConfigService {


     /**
      * 同步数据
      * @param appCode
      * @param tenantId
      */
     void dataSync(String tenantId, String appCode) throws Exception;



     /**
      * 获取大屏展示配置
      * @param appCode
      * @param tenantId
      */
     List<BigScreenViewConfig> getBigScreenViewConfigs(String tenantId, String appCode);


     BigScreenViewConfig getBigScreenViewConfig(String bigScreenViewConfigCode);


     /**
      * 修改
      * @param bigScreenViewConfig
      */
     void updateBigScreenViewConfig(BigScreenViewConfig bigScreenViewConfig);

     BigScreenViewConfig getCustom(String tenantId, String appCode);
}
