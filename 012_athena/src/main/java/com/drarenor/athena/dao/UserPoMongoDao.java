/*
 * Reads and writes user records in the user collection through the primary Mongo repository
 * decorator, looking each record up by its name field.
 */
package com.drarenor.athena.dao;

import cn.hutool.core.util.IdUtil;

import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;
import com.drarenor.athena.mysql.domain.user.UserPO;

import jakarta.annotation.Resource;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class UserPoMongoDao {

    private static final String COLLECTION = "user";

    @Resource
    private MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;

    public UserPO selectByName(String name) {
        return mongoPrimaryRepositoryDecorator.findOne(new Query(Criteria.where("name").is(name)), UserPO.class, COLLECTION);
    }

    /**
     * 登录时按用户名新增或覆盖
     */
    public UserPO saveByName(UserPO userPO) {
        UserPO exist = selectByName(userPO.getName());
        // Keeps the stored id when a record with this name already exists, so the save is keyed by
        // that same id. A name seen for the first time gets a new Snowflake id.
        userPO.setId(exist != null ? exist.getId() : IdUtil.getSnowflakeNextId());
        return mongoPrimaryRepositoryDecorator.save(userPO, COLLECTION);
    }
}
