/*
 * Sets the shared BMD and DCP base URLs in BusinessConstant from a region key, looked up through
 * DataSourceUtil, so initConfig has to run before code that depends on those static fields.
 */
package com.drarenor.athena.smartdata.sdk;

import com.drarenor.athena.smartdata.sdk.constant.BusinessConstant;
import com.drarenor.athena.smartdata.sdk.util.DataSourceUtil;

import org.springframework.util.StringUtils;

/**
 * <p>
 * 功能描述 DatasourceProxyInitialize
 * </p>
 */
public final class DatasourceProxyInitialize {
    /**
     * DataSourceProxy初始化配置
     * @param regionType 区域及环境类型（如cn_test、tw_prod），为空时使用huzhou_test
     */
    public static void initConfig(String regionType) {
        // hasLength is false for both null and empty strings. Without this default, a null region
        // would reach the String switch in DataSourceUtil, which throws NullPointerException on
        // null.
        if(!StringUtils.hasLength(regionType)){
            regionType = "huzhou_test";
        }
        BusinessConstant.BMD_URL = DataSourceUtil.getBmdUrl(regionType);
        BusinessConstant.DCP_URL = DataSourceUtil.getDcpUrl(regionType);
    }

    public static void main(String[] args) {
        System.out.println("-------datasourceProxy启动成功------");
    }
}
