/*
 * Persists each job consumption error record by handing it to the shared MongoDB repository
 * decorator's save.
 */
package com.drarenor.athena.dao.mongodao.datacollect;

import com.drarenor.athena.mongodb.domain.datacollect.JobConsumeErrLog;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class JobConsumeErrLogMongoDao {
    private final MongoPrimaryRepositoryDecorator repo;

    public void save(JobConsumeErrLog record ) {
        repo.save(record);
    }

}
