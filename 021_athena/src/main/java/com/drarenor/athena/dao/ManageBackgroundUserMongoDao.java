/*
 * Reads ManageBackgroundUser documents through the primary Mongo repository decorator, either
 * every document or one looked up by its name.
 */
package com.drarenor.athena.dao;

import com.drarenor.athena.backendmanage.domain.ManageBackgroundUser;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;

import jakarta.annotation.Resource;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
@Slf4j
public class ManageBackgroundUserMongoDao {

    @Resource
    private MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;


    public List<ManageBackgroundUser> findAll(){
        return mongoPrimaryRepositoryDecorator.findAll(ManageBackgroundUser.class);
    }

    public ManageBackgroundUser selectByName(String name) {
        // Exact, case-sensitive equality on name; findOne yields a single document even when
        // several share that name.
        Criteria criteria = Criteria.where("name").is(name);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.findOne(query, ManageBackgroundUser.class);
    }

}
