/*
 * Keeps big-screen display settings for a tenant and app in step with the screens the app defines.
 * dataSync first makes sure a "custom" row exists. It then compares the screens from
 * postQuerySceneByApp with the stored rows by screen code: new screens are inserted as "system"
 * rows, changed titles and descriptions are updated, and rows whose screens are gone are deleted.
 * updateBigScreenViewConfig range-checks the two intervals and stamps the editor and time. The
 * other methods delegate to BigScreenViewConfigDao.
 */
package com.drarenor.athena.agiledataquery.synonym.service.impl;

import cn.hutool.core.collection.ListUtil;

import com.drarenor.athena.agiledataquery.domain.BigScreenViewConfig;
import com.drarenor.athena.agiledataquery.synonym.dao.BigScreenViewConfigDao;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUser;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.synonym.domain.po.ScreenInfo;
import com.drarenor.athena.agiledataquery.synonym.service.BigScreenViewConfigService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class BigScreenViewConfigServiceImpl implements BigScreenViewConfigService {

     private static final Logger log = LoggerFactory.getLogger(BigScreenViewConfigServiceImpl.class);

     @Autowired
     private BigScreenViewConfigDao bigScreenViewConfigDao;

     @Override
     public void dataSync(String tenantId, String appCode) throws Exception {
          // The custom row is created once per tenant and app with flash 5 and page turning 30,
          // plus the current user and time. Unlike the system rows from buildBigScreenViewConfig,
          // it sets no id or data-flow frequency.
          BigScreenViewConfig custom = getCustom(tenantId, appCode);
          if(Objects.isNull(custom)){
               BigScreenViewConfig init = new BigScreenViewConfig();
               init.setAppCode(appCode);
               init.setTenantId(tenantId);
               init.setFlashFrequency(5);
               init.setPageTurningFrequency(30);
               AthenaUser user = AthenaUserLocal.getUser();
               // A new SimpleDateFormat per call avoids sharing that non-thread-safe class between
               // requests.
               SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
               init.setUpdateTime(sdf.format(new Date()));
               init.setUpdateUser(user.getUserName());
               init.setType("custom");
               bigScreenViewConfigDao.saveAll(ListUtil.of(init));
          }

          List<ScreenInfo> screenInfos = restGetScreenInfos(appCode);
          // With no screens for the app, delete is called with an empty code list for the tenant
          // and app, and nothing is added or compared.
          if (CollectionUtils.isEmpty(screenInfos)){
               bigScreenViewConfigDao.delete(new ArrayList<>(),tenantId,appCode);
          }else {
               Date date = new Date();
               List<BigScreenViewConfig> list = bigScreenViewConfigDao.findList(tenantId, appCode);
               // Stored rows are indexed by screen code and incoming screens by code, so the two
               // loops below can check each side against the other.
               Map<String, BigScreenViewConfig> map = new HashMap<>();
               Map<String, ScreenInfo> screenInfoMap = new HashMap<>();
               for (BigScreenViewConfig bigScreenViewConfig : list) {
                    map.put(bigScreenViewConfig.getBigScreenCode(),bigScreenViewConfig);
               }
               List<BigScreenViewConfig> newList = new ArrayList<>();
               List<String> deleteList = new ArrayList<>();
               // First pass: a screen code with no stored row gets a new system row; rows that
               // exist are left to the second pass.
               for (ScreenInfo screenInfo : screenInfos) {
                    String code = screenInfo.getCode();
                    screenInfoMap.put(code,screenInfo);
                    BigScreenViewConfig bigScreenViewConfig = map.get(code);
                    if(bigScreenViewConfig == null){
                         BigScreenViewConfig newConfig = buildBigScreenViewConfig(screenInfo, tenantId, appCode,date);
                         newList.add(newConfig);
                    }
               }
               // Second pass: a stored code missing from the screens is queued for deletion.
               // Otherwise the row is written only when title or description differ; for example,
               // stored title "A" against screen title "B" updates both fields and sets the type
               // to system.
               for (BigScreenViewConfig bigScreenViewConfig : list) {
                    String bigScreenCode = bigScreenViewConfig.getBigScreenCode();
                    ScreenInfo screenInfo = screenInfoMap.get(bigScreenCode);
                    if(screenInfo == null){
                         deleteList.add(bigScreenCode);
                    }else {
                         String bigScreenName = bigScreenViewConfig.getBigScreenName();
                         String bigScreenDescription = bigScreenViewConfig.getBigScreenDescription();
                         String sceneTitle = screenInfo.getSceneTitle();
                         String description = screenInfo.getDescription();
                         if(!(compareStr(bigScreenName,sceneTitle) && compareStr(bigScreenDescription,description))){
                              bigScreenViewConfig.setBigScreenName(sceneTitle);
                              bigScreenViewConfig.setBigScreenDescription(description);
                              bigScreenViewConfig.setType("system");
                              bigScreenViewConfigDao.update(bigScreenViewConfig);
                         }
                    }
               }
               // Deletions run before inserts, and each step is skipped when its list is empty.
               if(!CollectionUtils.isEmpty(deleteList)){
                    bigScreenViewConfigDao.delete(deleteList,tenantId,appCode);
               }
               if(!CollectionUtils.isEmpty(newList)){
                    bigScreenViewConfigDao.saveAll(newList);
               }
          }
     }

     /**
      * Builds an unsaved system row with a random UUID id and the screen's code, title and
      * description. Its defaults are flash 5, page turning 30 and data flow 10.
      */
     private BigScreenViewConfig buildBigScreenViewConfig(ScreenInfo screenInfo, String tenantId, String appCode, Date date) {
          BigScreenViewConfig bigScreenViewConfig = new BigScreenViewConfig();
          String string = UUID.randomUUID().toString();
          bigScreenViewConfig.setId(string);
          bigScreenViewConfig.setBigScreenCode(screenInfo.getCode());
          bigScreenViewConfig.setAppCode(appCode);
          bigScreenViewConfig.setTenantId(tenantId);
          bigScreenViewConfig.setBigScreenName(screenInfo.getSceneTitle());
          bigScreenViewConfig.setBigScreenDescription(screenInfo.getDescription());
          bigScreenViewConfig.setFlashFrequency(5);
          bigScreenViewConfig.setPageTurningFrequency(30);
          bigScreenViewConfig.setDataFlowFrequency(10);
          bigScreenViewConfig.setType("system");
          return bigScreenViewConfig;
     }

     @Override
     public List<BigScreenViewConfig> getBigScreenViewConfigs(String tenantId, String appCode) {
          // Returns the stored rows for the tenant and app straight from the DAO, with no sync run
          // first.
          return bigScreenViewConfigDao.findList(tenantId,appCode);
     }

     @Override
     public BigScreenViewConfig getBigScreenViewConfig(String bigScreenViewConfigCode) {
          return bigScreenViewConfigDao.findOne(bigScreenViewConfigCode);
     }

     /**
      * 修改
      *
      * @param bigScreenViewConfig
      */
     @Override
     public void updateBigScreenViewConfig(BigScreenViewConfig bigScreenViewConfig) {
          Integer flashFrequency = bigScreenViewConfig.getFlashFrequency();
          // Both intervals are inclusive: flash frequency must be 5 to 120 and page turning 10 to
          // 120. So 120 passes, 4 or 121 fail, and null fails either check.
          if(flashFrequency==null || flashFrequency < 5 || flashFrequency > 120){
               throw new DWBusinessException("大屏数据刷新间隔，默认5分钟，最小5分钟，最大120分钟");
          }
          Integer pageTurningFrequency = bigScreenViewConfig.getPageTurningFrequency();
          if(pageTurningFrequency==null || pageTurningFrequency < 10 || pageTurningFrequency > 120){
               throw new DWBusinessException("版块数据翻页间隔，默认30秒，最小10秒，最大120秒");
          }
          // Update time and user come from the current AthenaUserLocal user and overwrite whatever
          // the caller sent, before the DAO update.
          AthenaUser user = AthenaUserLocal.getUser();
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          bigScreenViewConfig.setUpdateTime(sdf.format(new Date()));
          bigScreenViewConfig.setUpdateUser(user.getUserName());
          bigScreenViewConfigDao.update(bigScreenViewConfig);
     }

     @Override
     public BigScreenViewConfig getCustom(String tenantId, String appCode) {
          // dataSync treats this row as the custom settings and creates one when the result is
          // null.
          return bigScreenViewConfigDao.getCustom(tenantId,appCode);
     }

     public List<ScreenInfo> restGetScreenInfos(String appCode) throws Exception {
          // Screen definitions come from the DAO's postQuerySceneByApp for the app code; a failure
          // there propagates out of dataSync as a checked Exception.
          return bigScreenViewConfigDao.postQuerySceneByApp(appCode);
     }

     /**
      * Treats only two non-null equal strings as the same. A null on either side, even both,
      * returns false, so a screen with no description has its row rewritten on every dataSync.
      */
     private Boolean compareStr(String s1,String s2){
          if(s1 != null && s2 != null){
               return s1.equals(s2);
          }else {
               return false;
          }
     }
}
