/*
 * Spring Data repository for WorkitemInfoData documents with name-derived finders. One returns a
 * single workitem of a user; the other returns the list matching assistant code, user, tenant,
 * card type, project status and status together.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.WorkitemInfoData;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface WorkitemInfoDao extends MongoRepository<WorkitemInfoData, String>{


    WorkitemInfoData findByUserIdAndWorkitemId(String userId, String workitemId);

    List<WorkitemInfoData> findByAssistantCodeAndUserIdAndUserTenantIdAndCardTypeAndProjectStatusAndStatus(String assistantCode, String userId, String userTenantId, String cardType, int projectStatus, int status);
}
