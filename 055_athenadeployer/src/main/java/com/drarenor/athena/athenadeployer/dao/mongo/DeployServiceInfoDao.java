/*
 * Reads deploy service descriptions from the deployServiceInfo collection: either the one marked
 * as the current area, or a list of all services limited to a few fields.
 */
package com.drarenor.athena.athenadeployer.dao.mongo;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployServiceInfo;

import java.util.List;

import jakarta.annotation.Resource;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class DeployServiceInfoDao {

    private static final String COLLECTION = "deployServiceInfo";

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    /**
     * 当前区域的发版服务
     */
    public DeployServiceInfo getSameAreaInfo() {
        // Matches documents whose currentArea is true. It returns null when none is marked, and
        // when several are, the query does not define which one comes back.
        return mongoTemplate.findOne(new Query(Criteria.where("currentArea").is(true)), DeployServiceInfo.class, COLLECTION);
    }

    /**
     * 全部发版服务的简要信息（serviceId、名称、多语言、友情链接）
     */
    public List<DeployServiceInfo> queryBriefDeployServiceInfo() {
        Query query = new Query();
        // The projection loads only these fields plus _id, which MongoDB returns unless it is
        // excluded. Every other property of the returned objects stays at its default.
        query.fields().include("serviceId", "serviceName", "lang", "friendlyLinkList");
        return mongoTemplate.find(query, DeployServiceInfo.class, COLLECTION);
    }
}
