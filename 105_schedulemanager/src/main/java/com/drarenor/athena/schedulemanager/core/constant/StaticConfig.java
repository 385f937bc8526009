/*
 * Spring calls each @Value setter when it creates this bean, copying one schedule.* property into
 * a public static field. Static code such as SecurityUtil can then read the value without
 * injection. Until the bean exists every field is null, and an unset property becomes an empty
 * value through the default after the colon.
 */
package com.drarenor.athena.schedulemanager.core.constant;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 排程服务配置: static copies of the schedule.* settings, filled when the bean is created.
 */
@Component("scheduleStaticConfig")
public class StaticConfig {

    /**
     * IAM登录地址
     */
    public static String IAM_USERLOGINURL;

    /**
     * ThemeMap获取LicenseKey地址
     */
    public static String THEMEMAP_LICENSEKEY_URL;

    /**
     * ThemeMap LicenseKey 请求来源
     */
    public static String THEMEMAP_LICENSEKEY_REQUEST_FROM;

    /**
     * ThemeMap LicenseKey MD5 key
     */
    public static String THEMEMAP_LICENSEKEY_MD5_KEY;

    /**
     * ThemeMap LicenseKey AES key
     */
    public static String THEMEMAP_LICENSEKEY_AES_KEY;

    /**
     * DAP排程服务地址
     */
    public static String DW_SCHEDULE_URL;

    @Value("${schedule.iamUserLoginUrl:}")
    public void setIamUserLoginUrl(String value) {
        IAM_USERLOGINURL = value;
    }

    @Value("${schedule.themeMap.licenseKey.url:}")
    public void setThemeMapLicenseKeyUrl(String value) {
        THEMEMAP_LICENSEKEY_URL = value;
    }

    @Value("${schedule.themeMap.licenseKey.request.from:}")
    public void setThemeMapLicenseKeyRequestFrom(String value) {
        THEMEMAP_LICENSEKEY_REQUEST_FROM = value;
    }

    @Value("${schedule.themeMap.licenseKey.md5.key:}")
    public void setThemeMapLicenseKeyMd5Key(String value) {
        THEMEMAP_LICENSEKEY_MD5_KEY = value;
    }

    /**
     * SecurityUtil.decodeAES builds its AES key from this value's UTF-8 bytes, so the cipher
     * accepts it only at 16, 24 or 32 bytes.
     */
    @Value("${schedule.themeMap.licenseKey.aes.key:}")
    public void setThemeMapLicenseKeyAesKey(String value) {
        THEMEMAP_LICENSEKEY_AES_KEY = value;
    }

    @Value("${schedule.dwScheduleUrl:}")
    public void setDwScheduleUrl(String value) {
        DW_SCHEDULE_URL = value;
    }
}
