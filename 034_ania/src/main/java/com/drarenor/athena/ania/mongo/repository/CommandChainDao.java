/*
 * Stores and queries user-owned command chains, where status 1 marks a live chain and 0 a deleted
 * one. Listing methods scope results by tenant and user through the base criteria helpers and sort
 * newest-first by updateTime. Deletion is an update that flips status, so the documents stay in
 * the collection.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.dto.command.CommandChainQueryDto;
import com.drarenor.athena.ania.mongo.domain.CommandChain;
import com.google.common.collect.Lists;
import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class CommandChainDao extends CommonAsaMgDao<CommandChain> {

    public CommandChainDao(MongoTemplate template) {
        super(template);
        this.entityClass = CommandChain.class;
    }

    public List<CommandChain> queryAssistantCommandChain(String userId, String tenantId, String assistantId) {
        Sort sort = Sort.by(Sort.Order.desc("updateTime"));
        // 指令链写在本 template(semcMessageMongoTemplate), 从同一处读
        Query query = new Query(baseCriteria(tenantId, userId).and("assistants").in(Lists.newArrayList(assistantId)));
        return findList(query.with(sort));
    }

    /**
     * Returns only active chains. The assistant filter, the updateTime cursor and the name filter
     * are each optional, and all conditions are ANDed.
     */
    public List<CommandChain> queryCommandChain(String userId, String tenantId, CommandChainQueryDto query) {
        Criteria criteria = Criteria.where(USER_ID_KEY).is(userId)
                .and(TENANT_ID_KEY).is(tenantId)
                .and("status").is(1);
        if (CollectionUtils.isNotEmpty(query.getAssistants())) {
            criteria.and("assistants").in(query.getAssistants());
        }
        if (Objects.nonNull(query.getCursor())) {
            // Keyset cursor: passing the updateTime of the last item seen returns only strictly
            // older chains, so an item with exactly that timestamp is not repeated.
            criteria.and("updateTime").lt(query.getCursor());
        }
        if (StringUtils.isNotEmpty(query.getName())) {
            // Pattern.quote makes the name a literal, so a name like "a.b" matches only "a.b" and
            // not "axb". The ^.* and .*$ anchors make this a case-sensitive contains-match.
            criteria.and("name").regex("^.*" + Pattern.quote(query.getName()) + ".*$");
        }
        Sort sort = Sort.by(Sort.Direction.DESC, "updateTime");
        // pageIndex is 1-based. With pageIndex 2 and pageSize 10 the query skips 10 documents and
        // takes 10. A pageIndex below 1 or a pageSize below 1 makes PageRequest.of throw an
        // IllegalArgumentException.
        Pageable pageable = PageRequest.of(query.getPageIndex() - 1, query.getPageSize(), sort);
        Query queryMg = new Query(criteria);
        queryMg.with(pageable);
        return findList(queryMg);
    }

    public boolean deleteCommandChain(String userId, String tenantId, String id) {
        Query query = new Query(Criteria.where(USER_ID_KEY).is(userId)
                .and(TENANT_ID_KEY).is(tenantId)
                .and("status").is(1)
                .and("_id").is(id));
        // Soft delete: the status filter means a chain that is already deleted no longer matches,
        // so a second call returns false.
        UpdateResult updateResult = update(query, new Update().set("status", 0));
        return updateResult.getMatchedCount() > 0;
    }
}
