/*
 * Extends MyBatis-Plus CRUD for UpgradeBrowseDetail with one bulk update that takes a map of
 * String keys to UpgradeBrowseDetail records.
 */
package com.drarenor.athena.semc.service.homepage;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.homepage.UpgradeBrowseDetail;

import java.util.Map;

public interface IUpgradeBrowseDetailService extends IService<UpgradeBrowseDetail> {
    void updateUpgradeBrowseDetail(Map<String, UpgradeBrowseDetail> emailUpgradeInfoMap);
}
