/*
 * Saves job execution records in the primary store and finds the newest record for a business key.
 */
package com.drarenor.athena.dao.mongodao.datacollect;

import com.drarenor.athena.mongodb.domain.datacollect.JobExecutionRecord;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class JobExecutionRecordMongoDao {

    private final MongoPrimaryRepositoryDecorator repo;

    public void save(JobExecutionRecord record) {
        repo.save(record);
    }

    public JobExecutionRecord findLatestByBizKey(String bizKey) {
        // Sorting by fireTime descending makes findOne return the record with the latest fire
        // time. For example, records fired at 10:00 and 11:00 give the 11:00 one.
        Query query = Query.query(Criteria.where("bizKey").is(bizKey)).with(Sort.by(Sort.Direction.DESC, "fireTime"));
        return repo.findOne(query, JobExecutionRecord.class);
    }
}
