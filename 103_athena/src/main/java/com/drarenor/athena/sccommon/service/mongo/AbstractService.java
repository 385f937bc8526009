/*
 * Generic base for Mongo data access: each subclass names a Spring Data repository type D and an
 * entity type T, and Spring injects the matching repository bean into the shared field. Every
 * public method passes its call straight to that repository. Together they cover inserts, updates,
 * query-by-Example lookups, paging, counting and deletion.
 */
package com.drarenor.athena.sccommon.service.mongo;

import com.drarenor.athena.sccommon.pojo.model.BaseModel;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.repository.MongoRepository;

/**
 * 通用的查询服务
 */

public abstract class AbstractService<D extends MongoRepository, T extends BaseModel> {

    @Autowired
    protected D repository;

    /**
     * 保存数据
     *
     * @param model 保存对象
     * @return 保存后的实体
     */
    public <T> T save(T model) {
        // The method-level <T> hides the class's T, so any object type is accepted here. insert is
        // for new documents, while editById uses save, which replaces the document with the same
        // id or inserts one when none exists.
        return (T) repository.insert(model);
    }
    public <T> List<T> save(List<T> models) {
        return repository.insert(models);
    }
    /**
     * 根据主键更新对象
     *
     * @param model 修改对象，其中包含主键
     * @param <T> 泛型实体对象参数
     * @return 返回修改后的对象
     */
    public <T> T editById(T model) {
        return (T) repository.save(model);
    }
    public <T> List<T> editById(List<T> models) {
        return repository.saveAll(models);
    }
    /**
     * 接收DTO, POJO混合条件的查询方式，只要实体对象中有实体对象中的属性
     *
     * @param example 查询条件
     * @return 满足条件的一个结果
     */
    public <T> T selectOneByCondition(Example<T> example) {
        Optional<T> result = repository.findOne(example);
        // Returns null rather than an empty Optional when nothing matches.
        return result.orElse(null);
    }

    /**
     * 接收POJO的查询方式，只要实体对象中有实体对象中的属性
     * 组装查询条件对象，进行查询
     *
     * @param example 查询条件结构
     * @return 符合条件的结果集List
     */
    public <T> List<T> listByCondition(Example<T> example) {
        return repository.findAll(example);
    }
    public <T> Page<T> findAll(Example<T> example, Pageable pageable) {
        return repository.findAll(example,pageable);
    }

    /**
     * 符合条件的数目
     *
     * @param example 查询条件
     * @return 符合条件的数目
     */
    public long countByCondition(Example<T> example) {
        // Unlike the query methods above, this method and the ones below take the class-level T.
        return repository.count(example);
    }

    /**
     * 是否存在
     *
     * @param example 查询条件
     * @return 是否存在
     */
    public boolean exists(Example<T> example) {
        return repository.exists(example);
    }
    public void delete(T model){
        repository.delete(model);
    }
    public void deleteAll(Iterable<? extends T> entities){
        repository.deleteAll(entities);
    }
}
