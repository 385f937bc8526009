package com.drarenor.athena.athenadeployer.service;

/**
 * 拓展字段服务
 */
public interface ExtendFieldDataService {

    /**
     * 合并到业务数据中
     *
     * @return
     */
    public Object combineWithExtendFieldData(String serviceId, String deployData, String appCode, Object sourceData, String serviceArea);

}
