package com.drarenor.athena.atdm.datasource.datasource.proxy;

import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;

/**
 * MetadataService interface
 * <p>
 * 接口元数据模块相关
 */
public interface MetadataService {

    /**
     * metadata信息
     * @param apiName
     * @param apiVersion
     * @return 返回平台接口的元数据信息
     */
    ApiMetadata getMetadata(String apiName, String apiVersion);
}
