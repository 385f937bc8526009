/*
 * Persists deploy and switch tasks in the deployTask collection. Each task belongs to an
 * application and a deployNo and carries a type, a status and an order. Readers sort on order to
 * walk a run's tasks in sequence: ascending for the full list and for the first task in given
 * statuses, descending for the last task. Two finders pick a run's km data publish or km data
 * switch task by matching either its standard or its individual type.
 */
package com.drarenor.athena.athenadeployer.dao.mongo;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;

import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jakarta.annotation.Resource;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class DeployTaskDao {

    private static final String COLLECTION = "deployTask";

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    public void batchInsert(List<DeployTask> deployTasks) {
        // Inserts all tasks in one call; an id already present causes a duplicate key error.
        mongoTemplate.insert(deployTasks, COLLECTION);
    }

    public void insert(DeployTask deployTask) {
        mongoTemplate.insert(deployTask, COLLECTION);
    }

    public void save(DeployTask deployTask) {
        // Replaces the stored task with the same id, or inserts it when the id is new.
        mongoTemplate.save(deployTask, COLLECTION);
    }

    public void removeByDeployNoAndApplication(String application, String deployNo) {
        // Deletes every task of that application's run.
        mongoTemplate.remove(new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo)), COLLECTION);
    }

    public void removeByLtCreateDate(Date date) {
        // Deletes tasks whose createDate is strictly earlier than date.
        mongoTemplate.remove(new Query(Criteria.where("createDate").lt(date)), COLLECTION);
    }

    public DeployTask selectByApplicationAndDeployNoAndType(String application, String deployNo, String type) {
        Query query = new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo).and("type").is(type));
        // Returns null when the run has no task of that type.
        return mongoTemplate.findOne(query, DeployTask.class, COLLECTION);
    }

    /**
     * Parameters come in the order deployNo then application, the reverse of the other finders
     * here; tasks come back in ascending order.
     */
    public List<DeployTask> selectByApplicationAndDeployNoAscOrder(String deployNo, String application) {
        Query query = new Query(Criteria.where("deployNo").is(deployNo).and("application").is(application)).with(Sort.by(Sort.Direction.ASC, "order"));
        return mongoTemplate.find(query, DeployTask.class, COLLECTION);
    }

    public List<DeployTask> selectByStatus(String status) {
        // Searches across all applications and runs for tasks in that status.
        return mongoTemplate.find(new Query(Criteria.where("status").is(status)), DeployTask.class, COLLECTION);
    }

    /**
     * 该次发版的 km 数据发布任务（含个案）
     */
    public DeployTask selectDeployDataPublishTaskByApplicationAndDeployNo(String application, String deployNo) {
        // The two-value list lets one query match either the standard or the individual km publish
        // type. If both exist for the run, the query does not define which one is returned.
        List<String> types = Arrays.asList(DeployTaskTypeEnum.KM_DATA_PUBLISH.getType(), DeployTaskTypeEnum.INDIVIDUAL_KM_DATA_PUBLISH.getType());
        return mongoTemplate.findOne(new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo).and("type").in(types)), DeployTask.class, COLLECTION);
    }

    /**
     * 该次切版的 km 数据切版任务（含个案）
     */
    public DeployTask selectSwitchDataPublishTaskByApplicationAndDeployNo(String application, String deployNo) {
        // Same pattern as the publish finder, using the switch task types.
        List<String> types = Arrays.asList(SwitchTaskTypeEnum.KM_DATA_SWITCH.getType(), SwitchTaskTypeEnum.INDIVIDUAL_KM_DATA_SWITCH.getType());
        return mongoTemplate.findOne(new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo).and("type").in(types)), DeployTask.class, COLLECTION);
    }

    public DeployTask selectFirstOneByApplicationAndDeployNoAndStatus(String application, String deployNo, List<String> statusList) {
        // The ascending sort makes findOne return the earliest task whose status is in statusList.
        // For example, tasks at orders 1 success, 2 waiting, 3 waiting queried with [waiting]
        // return the task at order 2.
        Query query = new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo).and("status").in(statusList))
                .with(Sort.by(Sort.Direction.ASC, "order"));
        return mongoTemplate.findOne(query, DeployTask.class, COLLECTION);
    }

    public DeployTask selectLastOneByApplicationAndDeployNo(String application, String deployNo) {
        // The descending sort returns the task with the highest order, or null when the run has no
        // task.
        Query query = new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo)).with(Sort.by(Sort.Direction.DESC, "order"));
        return mongoTemplate.findOne(query, DeployTask.class, COLLECTION);
    }
}
