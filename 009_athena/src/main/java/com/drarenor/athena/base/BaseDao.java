package com.drarenor.athena.base;

import java.util.List;
import java.util.Map;

/**
 * 基础Dao
 */
public interface BaseDao<T> {

    /**
     * 插入
     * @return 成功或失败
     */
    int insert(T t);

    /**
     * 批量插入
     * @return 成功或失败
     */
    int insertBatch(List<T> list);

    /**
     * 插入或修改
     * @return 成功或失败
     */
    int save(T t);


    /**
     * 更新
     * @return 成功或失败
     */
    int update(T t);

    /**
     * 删除
     * @return 成功或失败
     */
    int delete(Object id);

    /**
     * 批量删除
     * @return 成功或失败
     */
    int deleteBatch(List<Object> ids);

    /**
     * 查询
     * @return 返回
     */
    T select(Object id);

    /**
     * 根据条件查询
     * @return 返回
     */
    List<T> queryByMap(Map<String, Object> map);


    /**
     * 根据条件查询总数
     * @return 返回
     */
    Long queryCountByMap(Map<String, Object> map);

}
