/*
 * Spring Data repository for NewProjectPo documents keyed by String ids, where each method's query
 * is derived from its name. The single-result finders for taskId and preTaskId expect at most one
 * match. deleteByProjectId removes every record of that project.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.NewProjectPo;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ProjectPoNewDao extends MongoRepository<NewProjectPo, String>{

    List<NewProjectPo> findByProjectIdAndTaskCode(String projectId, String taskCode);

    List<NewProjectPo> findByProjectId(String projectId);

    NewProjectPo findByTaskId(String taskId);

    NewProjectPo findByPreTaskId(String preTaskId);

    List<NewProjectPo> findByProjectIdAndTaskCodeAndConsultType(String projectId, String taskCode, int consultType);

    List<NewProjectPo> findByProjectIdAndTaskCodeAndConsultRound(String projectId, String taskCode, int consultRound);

    void deleteByProjectId(String projectId);


}
