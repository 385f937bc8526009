package com.drarenor.athena.sccommon.service.mongo;

import java.util.List;

import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 通用的一些基础服务接口
 */

public interface IBaseService<T> {
    /**
     * 保存数据
     *
     * @param model 保存对象
     * @return 保存后的实体
     */
     <T> T save(T model);
    <T> List<T> save(List<T> models);
    /**
     * 根据主键更新对象
     *
     * @param model 修改对象，其中包含主键
     * @param <T> 泛型实体对象参数
     * @return 返回修改后的对象
     */
    <T> T editById(T model) ;
    <T> List<T> editById(List<T> models);

    /**
     * 接收DTO, POJO混合条件的查询方式，只要实体对象中有实体对象中的属性
     *
     * @param example 查询条件
     * @return 满足条件的一个结果
     */
    <T> T selectOneByCondition(Example<T> example);

    /**
     * 接收POJO的查询方式，只要实体对象中有实体对象中的属性
     * 组装查询条件对象，进行查询
     *
     * @param example 查询条件结构
     * @return 符合条件的结果集List
     */
    <T> List<T> listByCondition(Example<T> example);
    <T> Page<T> findAll(Example<T> example, Pageable pageable);

    /**
     * 符合条件的数目
     *
     * @param example 查询条件
     * @return 符合条件的数目
     */
    long countByCondition(Example<T> example);

    /**
     * 是否存在
     *
     * @param example 查询条件
     * @return 是否存在
     */
    boolean exists(Example<T> example);

    /**
     * These two methods take the interface type T; the methods above shadow it with their own T.
     */
    void delete(T model);
    void deleteAll( Iterable<? extends T> entities);
}
