/*
 * Fetches configuration property beans from the Spring context through Hutool's SpringUtil, so
 * static code can read settings without injection.
 */
package com.drarenor.athena.apimgmt.infra.util;

import cn.hutool.extra.spring.SpringUtil;

import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtDmcProp;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtMailProp;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtMdcProp;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;

public class PropertyUtil {

    /**
     * 获取环境变量配置类
     */
    public static ApiMgmtProp getApiMgmtProp() {
        // Each call looks the bean up by type again; this class caches nothing.
        return SpringUtil.getBean(ApiMgmtProp.class);
    }
    public static ApiMgmtDmcProp getDmcProp() {
        return SpringUtil.getBean(ApiMgmtDmcProp.class);
    }

    public static ApiMgmtMailProp getMailProp() { return SpringUtil.getBean(ApiMgmtMailProp.class); }

    public static ApiMgmtMdcProp getMdcProp() { return SpringUtil.getBean(ApiMgmtMdcProp.class); }


}
