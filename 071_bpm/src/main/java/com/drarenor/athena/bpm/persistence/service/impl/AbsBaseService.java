/*
 * Abstract base for MyBatis-Plus services. Each subclass names its repository type, Spring injects
 * a matching bean into the public field, and getRepository returns it. The class-level annotation
 * makes public methods transactional, rolling back on any Exception.
 */
package com.drarenor.athena.bpm.persistence.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.bpm.persistence.repository.BaseRepository;
import com.drarenor.athena.bpm.persistence.service.IBaseService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
public abstract class AbsBaseService<Repository extends BaseRepository<T>, T> extends ServiceImpl<Repository, T> implements IBaseService<T> {
    /**
     * Named after the runtime subclass, so log lines show the concrete service rather than this
     * abstract class.
     */
    public final Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    public Repository repository;

    @Override
    public Repository getRepository() {
        return repository;
    }

}
