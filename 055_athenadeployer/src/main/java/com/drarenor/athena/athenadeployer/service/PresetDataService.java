package com.drarenor.athena.athenadeployer.service;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

/**
 * Reads preset configuration values by key.
 */
public interface PresetDataService {
    /**
     * 根据配置文件name获取配置文件value
     *
     * @param key
     * @return
     */
    Object getObjByKey(String key);

    /**
     * 获取json对象
     *
     * @param key
     * @return
     */
    JSONObject getJSONObjByKey(String key);

    /**
     * 通过密钥 & 转型
     *
     * @param key
     * @return
     */
    <T> T getValueByKey(String key, TypeReference<T> typeReference);
}
