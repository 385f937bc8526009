/*
 * Reads, saves and deletes the tenant's local app infos and the entity-type configs of each app
 * through SyncAppInfoDao. Most methods hand their arguments straight to the dao. getLocalAppInfo
 * reads the tenant's records, drops the switched-off ones unless asked to keep them, and returns
 * them twice in one AppInfoVo: once as they are and once copied into OnPremAppData.
 */
package com.drarenor.athena.agiledataquery.synonym.dataSync.service;

import cn.hutool.core.bean.BeanUtil;

import com.drarenor.athena.agiledataquery.synonym.dataSync.dao.SyncAppInfoDao;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.EntityTypeConfig;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.LocalAppInfo;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.po.OnPremAppData;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.vo.AppInfoVo;
import com.drarenor.athena.agiledataquery.synonym.domain.po.DeleteVo;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The tenant's on-premise app databases (local app infos) and the entity-type switches of each app.
 */
@Service
public class SyncAppInfoService {

    @Autowired
    private SyncAppInfoDao syncAppInfoDao;

    public void updateLocalAppInfo(LocalAppInfo localAppInfo) {
        syncAppInfoDao.updateLocal(localAppInfo);
    }

    public void updateEntityConfig(EntityTypeConfig entityTypeConfig) {
        syncAppInfoDao.saveEntity(entityTypeConfig);
    }

    public List<LocalAppInfo> getLocalAppInfos(String tenantId) {
        // This and getLocalAppInfo read through the same dao call, findLocalListPage.
        return syncAppInfoDao.findLocalListPage(tenantId);
    }

    public LocalAppInfo getLocalDetail(String id) {
        return syncAppInfoDao.findLocal(id);
    }

    public List<EntityTypeConfig> getEntityList(String appName, String appType) {
        return syncAppInfoDao.findEntityConfigList(appName, appType);
    }

    public void delete(LocalAppInfo localAppInfo) {
        DeleteVo deleteVo = new DeleteVo();
        // Only the objectId is used; the dao receives a one-element id list in a DeleteVo.
        deleteVo.setIds(Collections.singletonList(localAppInfo.getObjectId()));
        syncAppInfoDao.deleteLocal(deleteVo);
    }

    /** the tenant's local app infos and their databases; switched-off ones only when includeClosed */
    public AppInfoVo getLocalAppInfo(String tenantId, boolean includeClosed) {
        List<LocalAppInfo> localAppInfos = syncAppInfoDao.findLocalListPage(tenantId).stream()
                .filter(info -> includeClosed || !Boolean.FALSE.equals(info.getLocalSwitch()))
                .collect(Collectors.toList());
        AppInfoVo appInfoVo = new AppInfoVo();
        appInfoVo.setLocalAppInfoList(localAppInfos);
        appInfoVo.setOnPremAppDataList(localAppInfos.stream()
                .map(info -> BeanUtil.copyProperties(info, OnPremAppData.class))
                .collect(Collectors.toList()));
        return appInfoVo;
    }
}
