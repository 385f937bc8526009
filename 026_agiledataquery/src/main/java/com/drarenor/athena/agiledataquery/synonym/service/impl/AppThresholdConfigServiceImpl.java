/*
 * Keeps each tenant's usage-threshold settings in line with the tenant's metric applications.
 * getAppThresholdConfigs takes the application list from ITenantService and matches it by app code
 * with rows from AppThresholdConfigDao. It refreshes existing rows and inserts missing ones, so
 * every read also writes. getOne runs the same reconciliation for one app, and
 * saveAppThresholdConfig validates edits. The default threshold comes from the app-threshold
 * property, 100 when unset.
 */
package com.drarenor.athena.agiledataquery.synonym.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.clients.IamService;
import com.drarenor.athena.agiledataquery.domain.app.Application;
import com.drarenor.athena.agiledataquery.service.ITenantService;
import com.drarenor.athena.agiledataquery.synonym.dao.AppThresholdConfigDao;
import com.drarenor.athena.agiledataquery.synonym.domain.AppThresholdConfig;
import com.drarenor.athena.agiledataquery.synonym.service.AppThresholdConfigService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AppThresholdConfigServiceImpl implements AppThresholdConfigService {


     @Autowired
    private RestTemplate restTemplate;
     @Autowired
    private IamService iamService;
     @Autowired
     private AppThresholdConfigDao appThresholdConfigDao;

     /**
      * Pay type for per-view billing. build and the pay-type reset give only this type reminders
      * and a positive default threshold, and saveAppThresholdConfig accepts edits only for it.
      */
     public static final String payPerView = "payPerView";

     // 默认次数配置
     @Value("${app-threshold:100}")
     private Integer appThreshold;
     @Autowired
     private ITenantService tenantService;

     @Override
     public List<AppThresholdConfig> getAppThresholdConfigs(String code, String tenantId) {
          // A blank tenant id is rejected first, since every DAO call below is scoped by tenant.
          if(org.apache.commons.lang3.StringUtils.isEmpty(tenantId)){
               throw new DWBusinessException("租户id不能为空");
          }
          List<AppThresholdConfig> result = new ArrayList<>();
          List<AppThresholdConfig> insertList = new ArrayList<>();

          List<String> appCodes = new ArrayList<>();
          List<Application> applicationList = getApplicationList();
          if(CollectionUtils.isEmpty(applicationList)){
               // With no applications, the DAO delete gets a null app code for this tenant, and an
               // empty list returns without reading stored rows.
               appThresholdConfigDao.delete(null,tenantId);
               return Collections.emptyList();
          }

          // The DAO is called with tenantId first, then code. When rows share an app code, the map
          // keeps only the last one read.
          List<AppThresholdConfig> list = appThresholdConfigDao.findList(tenantId,code);
          Map<String, AppThresholdConfig> appThresholdConfigMap = new HashMap<>();
          for (AppThresholdConfig appThresholdConfig : list) {
               appThresholdConfigMap.put(appThresholdConfig.getAppCode(),appThresholdConfig);
          }

          // A non-empty code narrows the applications to that one app; an empty code keeps all of
          // them.
          if (StringUtils.isNotEmpty(code)) {
               applicationList = applicationList.stream().filter(x -> code.equals(x.getCode())).collect(Collectors.toList());
          }

          for (Application application : applicationList) {
               AppThresholdConfig appThresholdConfig = appThresholdConfigMap.get(application.getCode());
               appCodes.add(application.getCode());
               // 数据库已有数据的情况
               if(appThresholdConfig != null){
                    String payType = application.getPayType();
                    appThresholdConfig.setBillingGoodsId(application.getBillingGoodsId());
                    // A stored pay type that differs from the application's resets the row. For
                    // example, a row switched to payPerView gets appThreshold (100 by default)
                    // with reminders on, and any other new type gets 0 with reminders off. A null
                    // stored pay type skips the reset and just takes the new type.
                    if(appThresholdConfig.getPayType()!=null && !appThresholdConfig.getPayType().equals(payType)){
                         if (payPerView.equals(payType)) {
                              appThresholdConfig.setThreshold(appThreshold);
                              appThresholdConfig.setCountRemind(true);
                         } else {
                              appThresholdConfig.setThreshold(0);
                              appThresholdConfig.setCountRemind(false);
                         }
                    }
                    appThresholdConfig.setPayType(payType);
                    // Existing rows are written back on every call, changed or not, so billing
                    // goods id and pay type follow the application.
                    appThresholdConfigDao.update(appThresholdConfig);
                    result.add(appThresholdConfig);
               } else {
                    AppThresholdConfig build = build(application,tenantId);
                    // build leaves the id unset, so a random UUID is assigned here before the row
                    // is queued.
                    build.setId(UUID.randomUUID().toString());
                    insertList.add(build);
                    result.add(build);
               }
          }

          // New rows go in through one saveAll after the loop; result keeps the application order,
          // mixing updated and new rows.
          if (!CollectionUtils.isEmpty(insertList)) {
               appThresholdConfigDao.saveAll(insertList);
          }

          return result;
     }

     /**
      * Creates an unsaved row for an application with no stored config. A payPerView app starts
      * with reminders on and threshold appThreshold; any other starts with reminders off and
      * threshold 0.
      */
     public AppThresholdConfig build(Application application,String tenantId) {
          AppThresholdConfig appThresholdConfig = new AppThresholdConfig();
          appThresholdConfig.setAppCode(application.getCode());
          appThresholdConfig.setAppName(application.getName());
          appThresholdConfig.setCountRemind(false);
          appThresholdConfig.setPayType(application.getPayType());
          appThresholdConfig.setCountRemind(payPerView.equals(application.getPayType()));
          appThresholdConfig.setThreshold(payPerView.equals(application.getPayType()) ? appThreshold : 0);
          appThresholdConfig.setTenantId(tenantId);
          appThresholdConfig.setBillingGoodsId(application.getBillingGoodsId());
          return appThresholdConfig;
     }

     @Override
     public void saveAppThresholdConfig(AppThresholdConfig appThresholdConfig) {
          // Only per-view configs can be edited; any other pay type is refused before anything is
          // saved.
          if (!payPerView.equals(appThresholdConfig.getPayType())) {
               throw new DWBusinessException("非次数计算方式不允许修改");
          }
          // Turning reminders off forces the threshold to 0, so countRemind false with threshold
          // 50 is stored as 0. countRemind true with a threshold of 0 or less is rejected.
          if (!appThresholdConfig.getCountRemind()) {
               appThresholdConfig.setThreshold(0);
          }
          if (appThresholdConfig.getCountRemind() && appThresholdConfig.getThreshold() <= 0) {
               throw new DWBusinessException("提醒阈值为正整数");
          }
          appThresholdConfigDao.update(appThresholdConfig);
     }

     @Override
     public AppThresholdConfig getOne(String code, String tenantId) {
          try {
               Object login = iamService.login(tenantId);
               JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(login));
               String token = null;
               if(StringUtils.equals(tenantId, loginJsonObject.getString("tenantId"))) {
                    token = loginJsonObject.getString("token");
               }
               // Reuses the full reconciliation, so this lookup also updates or inserts rows. An
               // empty code is not filtered, so a tenant with two apps yields two rows and the
               // size check below throws.
               List<AppThresholdConfig> appThresholdConfigs = getAppThresholdConfigs(code, tenantId);
               if(CollectionUtils.isEmpty(appThresholdConfigs)){
                    return null;
               }
               if(appThresholdConfigs.size()>1){
                    throw new DWBusinessException("应用"+code+"存在多条阈值配置，请检查数据");
               }
               return appThresholdConfigs.get(0);
          }catch (Exception e){
               throw new DWBusinessException(e.getMessage());
          }

     }

    @Override
    public List<Application> getApplicationList() {
         return tenantService.getTenantMetricApplication();
    }
}
