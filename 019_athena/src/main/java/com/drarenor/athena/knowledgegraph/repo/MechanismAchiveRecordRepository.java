/*
 * Spring Data MongoDB repository for MechanismAchiveRecord documents, queried by instance or by
 * mechanism key, key and status.
 */
package com.drarenor.athena.knowledgegraph.repo;

import com.drarenor.athena.knowledgegraph.domain2.mechanism.MechanismAchiveRecord;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface MechanismAchiveRecordRepository extends MongoRepository<MechanismAchiveRecord, String> {
    List<MechanismAchiveRecord> findByInstanceId(String instanceId);
    /**
     * Returns null when no record matches all three values.
     */
    MechanismAchiveRecord findOneByMechanismKeyAndKeyAndStatus(String mechanismKey,String key,Integer status);
}
