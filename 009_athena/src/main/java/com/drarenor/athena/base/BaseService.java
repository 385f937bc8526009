/*
 * Declares generic insert, update, save, get, delete, batch and query operations for one entity
 * type. Most of them wrap their outcome in a ResultBean, but queryCount returns a bare Long.
 * Queries take a ParamBean that holds a condition map.
 */
package com.drarenor.athena.base;

import java.util.List;
import java.util.Map;

public interface BaseService<T> {

     /**
      * 新增
      */
     ResultBean<Integer> insert(T t);

     /**
      * 修改
      */
     ResultBean<Integer> update(T t);

     /**
      * 新增或修改
      */
     ResultBean<T> save(T t);

     /**
      * 查询
      */
     ResultBean<T> get(Object id);

     /**
      * 删除
      */
     ResultBean<Integer> delete(Object id);

     /**
      * 批量新增
      */
     ResultBean<Integer> insertBatch(List<T> list);

     /**
      * 批量删除
      */
     ResultBean<Integer> deleteBatch(List<Object> ids);

     /**
      * 根据查询条件查询列表
      */
     ResultBean<T> query(ParamBean<Map<String, Object>> paramBean);


     /**
      * 根据查询条件查询总数
      */
     Long queryCount(ParamBean<Map<String, Object>> paramBean);

     /**
      * 根据查询条件查询列表及总数
      */
     ResultBean<T> queryWithCount(ParamBean<Map<String, Object>> paramBean);

}
