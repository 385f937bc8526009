/*
 * Holds an ApiMgmtProp in a static field so that static code can read the export path without
 * injection.
 */
package com.drarenor.athena.apimgmt.infra.util;

import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;

/**
 * 依赖于配置文件的全局上下文Util
 */
public class PathContextUtil {

    private static ApiMgmtProp prop;

    /**
     * 初始化Prop路径配置类
     * @param prop 属性类
     */
    public static void setProp(ApiMgmtProp prop) {
        PathContextUtil.prop = prop;
    }

    /**
     * 获取BackendPath（即导出路径）
     * @return backend路径地址
     */
    public static String getBackendPath() {
        // setProp must run first; while prop is still null, this throws NullPointerException.
        return prop.getExportPath();
    }

}
