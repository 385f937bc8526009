/*
 * Remembers one selection list per tenant, user, sceneCode, actionId and type in MongoDB, and all
 * three operations match on that five-field key from buildQuery. Submit replaces the stored list
 * wholesale. Query returns it, or an empty list. Delete either pulls given values out of the list
 * or removes the whole document.
 */
package com.drarenor.athena.agiledataecho.service.imp;

import com.drarenor.athena.agiledataecho.domain.SceneSelectInfo;
import com.drarenor.athena.agiledataecho.mongodb.domain.EchoUserSelectInfo;
import com.drarenor.athena.agiledataecho.service.MoreActionUserSelectService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * 用户找单选择：按租户、用户、场景、actionId、类型存于MongoDB
 */
@Service
public class MoreActionUserSelectServiceImpl implements MoreActionUserSelectService {
    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplate;

    @Override
    public List<Object> queryMoreActionUserSelectInfo(SceneSelectInfo sceneSelectInfo, AuthoredUser user) {
        EchoUserSelectInfo selectInfo = mongoTemplate.findOne(buildQuery(sceneSelectInfo, user), EchoUserSelectInfo.class);
        // A missing document and a null list both yield a new mutable empty list, never null.
        return selectInfo == null || selectInfo.getSelectInfo() == null ? new ArrayList<>() : selectInfo.getSelectInfo();
    }

    /**
     * 以本次选择覆盖已记住的选择
     */
    @Override
    public boolean submitMoreActionUserSelectInfo(SceneSelectInfo sceneSelectInfo, AuthoredUser user) {
        Update update = new Update();
        // The list is replaced, not merged. A null list in the request is stored as null, which
        // query then reports as empty.
        update.set("selectInfo", sceneSelectInfo.getSelectInfo());
        update.set("updateTime", new Date());
        // When nothing matches, upsert creates the document and copies the query's equality fields
        // into it, so the key fields need no explicit set. The result is true regardless of
        // outcome.
        mongoTemplate.upsert(buildQuery(sceneSelectInfo, user), update, EchoUserSelectInfo.class);
        return true;
    }

    /**
     * 带选择信息时只移除这些选择，否则删除整条记录
     */
    @Override
    public boolean deleteMoreActionUserSelectInfo(SceneSelectInfo userRequest, AuthoredUser user) {
        Query query = buildQuery(userRequest, user);
        if (CollectionUtils.isNotEmpty(userRequest.getSelectInfo())) {
            Update update = new Update();
            // pullAll removes every occurrence of each given value. A value must equal the stored
            // one exactly, including type and, for embedded documents, field order.
            update.pullAll("selectInfo", userRequest.getSelectInfo().toArray());
            update.set("updateTime", new Date());
            // True whenever the document exists, even if none of the values were present.
            return mongoTemplate.updateFirst(query, update, EchoUserSelectInfo.class).getMatchedCount() > 0;
        }
        // An empty or null selection list deletes the whole document.
        return mongoTemplate.remove(query, EchoUserSelectInfo.class).getDeletedCount() > 0;
    }

    private Query buildQuery(SceneSelectInfo sceneSelectInfo, AuthoredUser user) {
        // A null key value in the request matches documents where that field is null or missing.
        return Query.query(Criteria.where("tenantId").is(user.getTenantId())
                .and("userId").is(user.getUserId())
                .and("sceneCode").is(sceneSelectInfo.getSceneCode())
                .and("actionId").is(sceneSelectInfo.getActionId())
                .and("type").is(sceneSelectInfo.getType()));
    }
}
