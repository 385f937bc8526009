/*
 * Reads and writes named settings of the common module as strings in the shared cache, each name
 * placed under commonConfig:. The typed getters go through two helpers, flag and number, which
 * fall back to a hard-coded default when the entry is absent or blank, or, for numbers, not
 * parseable. The mobile portal settings are one JSON object held in a single entry that is written
 * and read whole.
 */
package com.drarenor.athena.semc.service.cache.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.semc.dto.config.MobilePortalCacheConfigParam;
import com.drarenor.athena.semc.service.cache.CommonConfigService;
import com.drarenor.athena.semc.service.cache.ICacheService;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;

/**
 * Switches and values of the common module, each kept in the cache under commonConfig:<key>;
 * a missing key gives the default of its getter.
 */
@Service
@RequiredArgsConstructor
public class CommonConfigServiceImpl implements CommonConfigService {

    /**
     * ICacheService adds its own semc: prefix, so newsPublishEditFlag ends up in Redis as
     * semc:commonConfig:newsPublishEditFlag.
     */
    private static final String PREFIX = "commonConfig:";

    private static final String MOBILE_PORTAL_CACHE_CONFIG = "mobilePortalCacheConfig";

    private static final String NEWS_PUBLISH_EDIT_FLAG = "newsPublishEditFlag";

    private static final String IAM_USER_AUTH_INFO_SWITCH = "iamUserAuthInfoSwitch";

    private static final String IAM_USER_AUTH_INFO_SECONDS = "iamUserAuthInfoSeconds";

    private static final String SUPER_ADMIN_FLAG_SWITCH = "superAdminFlagSwitch";

    private static final String SUPER_ADMIN_FLAG_SECONDS = "superAdminFlagSeconds";

    private static final String BACKEND_MENU_OPERATE_FLAG = "backendMenuOperateFlag";

    private static final String SEND_NEWS_NOTICE_USER_COUNT = "sendNewsNoticeUserCount";

    private static final String SEND_NEWS_NOTICE_OUTER_FLAG = "sendNewsNoticeOuterFlag";

    private static final int DEFAULT_CACHE_SECONDS = 300;

    private static final int DEFAULT_NOTICE_USER_COUNT = 1000;

    private final ICacheService cacheService;

    @Override
    public String getCommonConfig(String key) {
        return cacheService.getValue(PREFIX + key);
    }

    @Override
    public boolean setCommonConfig(String key, String value) {
        cacheService.cache(PREFIX + key, value);
        // Returns true whenever the cache call returns; the boolean carries no other outcome.
        return true;
    }

    @Override
    public boolean setCommonConfig(String key, String value, Duration duration) {
        // The entry expires after the given duration; after that the getters fall back to their
        // defaults.
        cacheService.cache(PREFIX + key, value, duration);
        return true;
    }

    @Override
    public boolean removeCommonConfig(String key) {
        cacheService.delete(PREFIX + key);
        return true;
    }

    @Override
    public MobilePortalCacheConfigParam getMobilePortalCacheConfigParam() {
        String value = getCommonConfig(MOBILE_PORTAL_CACHE_CONFIG);
        // A blank entry yields a newly constructed object holding that class's own defaults, so
        // the result is never null.
        return StringUtils.isBlank(value) ? new MobilePortalCacheConfigParam() : JSON.parseObject(value, MobilePortalCacheConfigParam.class);
    }

    @Override
    public boolean setMobilePortalCacheConfigParam(MobilePortalCacheConfigParam cacheConfigParam) {
        return setCommonConfig(MOBILE_PORTAL_CACHE_CONFIG, JSON.toJSONString(cacheConfigParam));
    }

    @Override
    public boolean getNewsPublishEditFlag() {
        return flag(NEWS_PUBLISH_EDIT_FLAG, false);
    }

    @Override
    public Tuple2<Boolean, Integer> getIamUserAuthInfoConfig() {
        // _1 is the switch, true when unset; _2 is the cache time in seconds, 300 when unset or
        // not a number. querySuperAdminFlagSwitch below has the same shape.
        return Tuple.of(flag(IAM_USER_AUTH_INFO_SWITCH, true), number(IAM_USER_AUTH_INFO_SECONDS, DEFAULT_CACHE_SECONDS));
    }

    @Override
    public Tuple2<Boolean, Integer> querySuperAdminFlagSwitch() {
        return Tuple.of(flag(SUPER_ADMIN_FLAG_SWITCH, true), number(SUPER_ADMIN_FLAG_SECONDS, DEFAULT_CACHE_SECONDS));
    }

    @Override
    public boolean getBackendMenuOperateFlag() {
        return flag(BACKEND_MENU_OPERATE_FLAG, false);
    }

    @Override
    public Integer querySendNewsNoticeUserCount() {
        return number(SEND_NEWS_NOTICE_USER_COUNT, DEFAULT_NOTICE_USER_COUNT);
    }

    @Override
    public boolean querySendNewsNoticeOuterFlag() {
        return flag(SEND_NEWS_NOTICE_OUTER_FLAG, false);
    }

    /**
     * Only a blank or absent entry gives the default. Any other text goes through
     * Boolean.parseBoolean, so "TRUE" gives true, but "1" or "on" give false even where the
     * default is true.
     */
    private boolean flag(String key, boolean defaultValue) {
        String value = getCommonConfig(key);
        return StringUtils.isBlank(value) ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * NumberUtils.toInt returns the default for null or non-numeric text: "600" gives 600, while
     * "" or "10s" give the default.
     */
    private Integer number(String key, int defaultValue) {
        return NumberUtils.toInt(getCommonConfig(key), defaultValue);
    }
}
