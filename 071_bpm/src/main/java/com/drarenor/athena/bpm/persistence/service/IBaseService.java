/*
 * Contract for MyBatis-Plus services that also hand their backing BaseRepository to callers.
 */
package com.drarenor.athena.bpm.persistence.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.bpm.persistence.repository.BaseRepository;

public interface IBaseService<T> extends IService<T> {
    BaseRepository<T> getRepository();
}
