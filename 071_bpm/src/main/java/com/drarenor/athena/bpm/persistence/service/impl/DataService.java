/*
 * Converts between entities and their DTOs by property copying and saves DTOs through the
 * repository, with every method in a transaction that rolls back on any exception. The constructor
 * reads the entity and DTO classes from the subclass's generic declaration, and the one-argument
 * copy methods need them to create instances. saveOrUpdate loads or creates the entity, copies the
 * DTO onto it, saves it and writes the key back.
 */
package com.drarenor.athena.bpm.persistence.service.impl;

import com.drarenor.athena.bpm.common.domain.DataDTO;
import com.drarenor.athena.bpm.persistence.domain.BaseMgrEntity;
import com.drarenor.athena.bpm.persistence.repository.BaseRepository;
import com.drarenor.athena.bpm.persistence.service.IDataService;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

import lombok.Data;

import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
@Data
public class DataService<Repository extends BaseRepository<T>, T extends BaseMgrEntity, D extends DataDTO, PK extends Serializable> extends AbsBaseService<Repository, T>
        implements IDataService<T, D, PK> {

    /**
     * Left null when the runtime class's direct superclass is not parameterized; then
     * copyDTOToBean(module) returns null and saveOrUpdate throws IllegalStateException.
     */
    private Class<T> entityClass;
    private Class<D> entityDTOClass;

    public DataService(){
        Class<?> c = this.getClass();
        Type type = c.getGenericSuperclass();
        if(type instanceof ParameterizedType) {
            Type[] parameterizedType = ((ParameterizedType) type).getActualTypeArguments();
            // Indexes follow the declaration order <Repository, T, D, PK>: a subclass of
            // DataService<R, E, X, Long> yields E and X.
            entityClass = (Class) parameterizedType[1];
            entityDTOClass = (Class)parameterizedType[2];
        }
    }

    @Override
    @Transactional(readOnly = true, rollbackFor = Exception.class)
    public D getOneDTO(PK id) {
        return this.copyBeanToDTO(repository.selectById(id));
    }


    @Override
    public void saveOrUpdate(D module) {
        T entity = null;
        try {
            // A DTO with no id, or an id that finds no row, gets a new entity, so one method
            // covers insert and update.
            entity = Objects.nonNull(module.getId())? repository.selectById(module.getId()) : null;
            if (entity == null) {
                entity = entityClass.newInstance();
            }
            this.copyDTOToBean(module, entity);
        } catch (Exception e) {
            log.warn("{}", e);
            // Lookup, instantiation or copy failures abort before anything is saved.
            throw new IllegalStateException(e);
        }
        saveOrUpdate(entity);
        // Read after saving, so the DTO carries the entity's key as it stands once saved.
        module.setId(entity.pkVal());
    }

    @Override
    public void copyBeanToDTO(T entity, D module) {
        if(Objects.nonNull(module) && Objects.nonNull(entity)) {
            BeanUtils.copyProperties(entity, module);
            if (Objects.nonNull(entity.pkVal())) {
                module.setId(entity.pkVal());
            }
        }

    }

    /**
     * Null entity or unknown DTO class gives null; a failed instantiation is logged and gives
     * null, while a failure during copying returns the partly filled instance.
     */
    @Override
    public D copyBeanToDTO(T entity) {
        D module = null;
        if(Objects.nonNull(entity) && Objects.nonNull(entityDTOClass)) {
            try {
                module = entityDTOClass.newInstance();
                this.copyBeanToDTO(entity, module);
                if (Objects.nonNull(entity.pkVal())) {
                    module.setId(entity.pkVal());
                }
            } catch (Exception e) {
                log.error("{}", e);
            }
        }
        return module;
    }

    @Override
    public void copyDTOToBean(D module, T entity) {
        if(Objects.nonNull(module) && Objects.nonNull(entity)) {
            BeanUtils.copyProperties(module, entity);
            if (Objects.nonNull(module.getId())) {
                entity.setPK(module.getId());
            }
        }

    }

    @Override
    public T copyDTOToBean(D module) {
        T entity = null;
        if(Objects.nonNull(module) && Objects.nonNull(entityClass)) {
            try {
                entity = entityClass.newInstance();
                this.copyDTOToBean(module, entity);
                if (Objects.nonNull(module.getId())) {
                    entity.setPK(module.getId());
                }
            } catch (Exception e) {
                log.error("{}", e);
            }
        }
        return entity;
    }


}
