/*
 * Stores and reads standalone configuration values by string key, with an optional Duration on
 * writes. It also exposes typed getters for specific switches and counts, such as the mobile
 * portal cache parameters.
 */
package com.drarenor.athena.semc.service.cache;

import com.drarenor.athena.semc.dto.config.MobilePortalCacheConfigParam;

import io.vavr.Tuple2;

import java.time.Duration;

/**
 * 缓存通用模块独立配置服务
 */
public interface CommonConfigService {

  String getCommonConfig(String key);

  boolean setCommonConfig(String key, String value);

  boolean setCommonConfig(String key, String value, Duration duration);

  boolean removeCommonConfig(String key);

  MobilePortalCacheConfigParam getMobilePortalCacheConfigParam();

  boolean setMobilePortalCacheConfigParam(MobilePortalCacheConfigParam cacheConfigParam);

  boolean getNewsPublishEditFlag();

  /**
   * Returns a vavr Tuple2 that pairs a Boolean flag with an Integer, read through _1 and _2.
   * querySuperAdminFlagSwitch returns the same shape.
   */
  Tuple2<Boolean, Integer> getIamUserAuthInfoConfig();

  Tuple2<Boolean, Integer> querySuperAdminFlagSwitch();

    boolean getBackendMenuOperateFlag();

  Integer querySendNewsNoticeUserCount();

  boolean querySendNewsNoticeOuterFlag();
}
