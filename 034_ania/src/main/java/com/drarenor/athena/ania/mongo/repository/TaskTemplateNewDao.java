package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.NewTaskTemplate;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TaskTemplateNewDao extends MongoRepository<NewTaskTemplate, String> {

    List<NewTaskTemplate> findByTemplateId(String templateId);

    NewTaskTemplate findByTaskCode(String taskCode);

    NewTaskTemplate findByTemplateIdAndTaskCode(String templateId, String taskCode);

    /**
     * Expects at most one task per template and order position. A duplicate makes the
     * single-result query throw an error.
     */
    NewTaskTemplate findByTemplateIdAndTaskOrder(String templateId, int taskOrder);

    /**
     * The comparison is strict, so taskOrder 3 returns the tasks ordered 0 to 2 and leaves out the
     * task at 3.
     */
    List<NewTaskTemplate> findByTemplateIdAndTaskOrderLessThan(String templateId, int taskOrder);

    /**
     * Get data flow workflow build by user.
     *
     * @param templateId Template ID
     * @param taskType   1 : means data flow; 0 : means fixed.
     * @return
     */
    List<NewTaskTemplate> findByTemplateIdAndTaskType(String templateId, int taskType);

    /**
     * Get the task of data flow workflow build by user, including input data and ai tasks.
     *
     * @param templateId Template ID
     * @param taskType   1 : means data flow
     * @param taskOrder  task order
     * @return
     */
    NewTaskTemplate findByTemplateIdAndTaskTypeAndTaskOrder(String templateId, int taskType, int taskOrder);

}
