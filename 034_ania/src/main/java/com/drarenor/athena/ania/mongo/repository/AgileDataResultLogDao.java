/*
 * Spring Data repository for AgileDataResultLog with String ids; its implementation is generated
 * at runtime.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.AgileDataResultLog;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AgileDataResultLogDao extends MongoRepository<AgileDataResultLog,String> {

}
