/*
 * Repository base class that adds nothing to SimpleMongoRepository: its constructor passes the
 * entity metadata and MongoOperations straight to the parent, so every CRUD method is inherited
 * unchanged.
 */
package com.drarenor.athena.config;

import java.io.Serializable;

import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.repository.query.MongoEntityInformation;
import org.springframework.data.mongodb.repository.support.SimpleMongoRepository;

/**
 * MongodbConfig 下 dao 接口的基础实现
 */
public class ExtendSimpleMongoRepository<T, ID extends Serializable> extends SimpleMongoRepository<T, ID> {

    public ExtendSimpleMongoRepository(MongoEntityInformation<T, ID> metadata, MongoOperations mongoOperations) {
        super(metadata, mongoOperations);
    }
}
