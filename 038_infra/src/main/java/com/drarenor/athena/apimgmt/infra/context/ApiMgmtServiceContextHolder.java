package com.drarenor.athena.apimgmt.infra.context;

import com.drarenor.athena.apimgmt.enums.LocaleEnum;

/**
 * Static access to the request context bean that ApiMgmtUtilConfig sets.
 */
public class ApiMgmtServiceContextHolder {

    private static IApiMgmtServiceContext serviceContext;

    public static void setServiceContext(IApiMgmtServiceContext context) {
        serviceContext = context;
    }

    public static IApiMgmtServiceContext getServiceContext() {
        return serviceContext;
    }

    public static String getToken() {
        return serviceContext.getToken();
    }

    public static String getUserId() {
        return serviceContext.getUserId();
    }

    public static String getUserName() {
        return serviceContext.getUserName();
    }

    public static String getTenantId() {
        return serviceContext.getTenantId();
    }

    public static String getTeamId() {
        return serviceContext.getTeamId();
    }

    public static String getTeamType() {
        return serviceContext.getTeamType();
    }

    public static String getLocale() {
        return serviceContext.getLocale();
    }

    /**
     * The locale of the request as an enum; zh_CN when it is missing or unknown.
     */
    public static LocaleEnum getLocaleEnum() {
        String locale = getLocale();
        for (LocaleEnum value : LocaleEnum.values()) {
            if (value.getType().equalsIgnoreCase(locale)) {
                return value;
            }
        }
        return LocaleEnum.ZH_CN;
    }

    public static String getRouterKey() {
        return serviceContext.getRouterKey();
    }
}
