package com.drarenor.athena.agiledataquery.synonym.service;

import com.drarenor.athena.agiledataquery.domain.app.Application;
import com.drarenor.athena.agiledataquery.synonym.domain.AppThresholdConfig;

import java.util.List;

/**
 * Per-tenant, per-application usage threshold settings, kept in step with the applications the
 * tenant currently has.
 */
public interface AppThresholdConfigService {


     /**
      * 查询应用阈值配置
      * @param code 应用id
      * @param tenantId 租户id
      * @return
      */
     List<AppThresholdConfig> getAppThresholdConfigs(String code, String tenantId);

     void saveAppThresholdConfig(AppThresholdConfig appThresholdConfig);

     /**
      * 获取应用阈值配置
      * @param code 应用id
      * @param tenantId 租户id
      * @return
      */
     AppThresholdConfig getOne(String code, String tenantId);

     /**
      * Applications the threshold settings are built from; an empty result makes the
      * implementation clear the tenant's settings.
      */
     List<Application> getApplicationList();
}
