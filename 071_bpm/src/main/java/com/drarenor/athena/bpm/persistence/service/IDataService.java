/*
 * Extends the base service contract with DTO operations: loading one record by key as a DTO,
 * saving or updating from a DTO, and copying fields between entity and DTO in both directions.
 */
package com.drarenor.athena.bpm.persistence.service;

import com.drarenor.athena.bpm.common.domain.DataDTO;
import com.drarenor.athena.bpm.persistence.domain.BaseMgrEntity;

import java.io.Serializable;

import org.springframework.transaction.annotation.Transactional;

public interface IDataService<T extends BaseMgrEntity, D extends DataDTO, PK extends Serializable> extends IBaseService<T> {

    @Transactional(readOnly = true, rollbackFor = Exception.class)
    D getOneDTO(PK id);

    void saveOrUpdate(D module);

    void copyBeanToDTO(T entity, D module);

    D copyBeanToDTO(T entity);

    void copyDTOToBean(D module, T entity);

    T copyDTOToBean(D module);

}
