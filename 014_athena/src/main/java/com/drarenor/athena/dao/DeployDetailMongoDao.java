/*
 * Stores deploy details keyed by deploy number and adpApplication, and appends content entries to
 * them. The single and batch updates share pushContent, which pushes one entry onto the contents
 * array and stamps editDate.
 */
package com.drarenor.athena.dao;

import com.drarenor.athena.domain.DeployDetail;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class DeployDetailMongoDao {

    @Autowired
    private MongoTemplate mongoTemplate;

    public void insert(DeployDetail deployDetail) {
        mongoTemplate.insert(deployDetail);
    }

    public DeployDetail selectByDeployNoAndApp(String deployNo, String application) {
        // The application argument is matched against the adpApplication field.
        return mongoTemplate.findOne(query(deployNo, application), DeployDetail.class);
    }

    public void updatePushContent(String deployNo, String application, DeployDetail.DetailContent detailContent) {
        // updateFirst changes at most one document; with no match nothing is written and no
        // document is created.
        mongoTemplate.updateFirst(query(deployNo, application), pushContent(detailContent), DeployDetail.class);
    }

    public void batchUpdatePushContent(List<String> deployNos, String application, DeployDetail.DetailContent detailContent) {
        // The same entry is appended to every matching deploy; an empty list of deploy numbers
        // matches nothing.
        Query query = new Query(Criteria.where("deployNo").in(deployNos).and("adpApplication").is(application));
        mongoTemplate.updateMulti(query, pushContent(detailContent), DeployDetail.class);
    }

    private Query query(String deployNo, String application) {
        return new Query(Criteria.where("deployNo").is(deployNo).and("adpApplication").is(application));
    }

    private Update pushContent(DeployDetail.DetailContent detailContent) {
        // push appends, so calling twice with the same content adds it twice. editDate takes this
        // process's current time.
        return new Update().push("contents", detailContent).set("editDate", new Date());
    }
}
