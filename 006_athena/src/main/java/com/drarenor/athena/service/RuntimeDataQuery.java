package com.drarenor.athena.service;

import com.alibaba.fastjson.JSONObject;

/**
 * Description: 提供topic的数据查询接口
 */
public interface RuntimeDataQuery<T> {
    /**
     * 从当前API接口获取数据
     * @param param 查询条件
     * @return 返回查询结果
     */
    public T queryRuntimeData(JSONObject param);

    /**
     * 保存API接口的数据
     * @param param 保存的数据对象
     */
    public default void saveRuntimeData(JSONObject param) {};

    /**
     * 删除API接口的数据
     * @param param 删除的对象
     */
    public default void deleteRuntimeData(JSONObject param) {};

}
