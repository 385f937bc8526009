/*
 * Reads conversation records for a user, always scoped by tenant, user and status 1 through the
 * overridden baseCriteria. It offers paged keyword search with a matching count, lookups by
 * conversation or agent id, and an aggregation that finds the agents a user talked to most
 * recently. Results are sorted by updateTime, newest first.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.aggregation.GroupOperation;
import org.springframework.data.mongodb.core.aggregation.LimitOperation;
import org.springframework.data.mongodb.core.aggregation.MatchOperation;
import org.springframework.data.mongodb.core.aggregation.SortOperation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class ConversationDao extends CommonAsaMgDao<Conversation> {
    public static final String AGENT_ID_KEY = "agentId";

    public static final String CONVERSATION_ID_KEY = "conversationId";

    public static final String SORT_KEY = "updateTime";

    public ConversationDao(MongoTemplate template) {
        super(template);
        this.entityClass = Conversation.class;
    }

    /**
     * page is 1-based; for example, page 3 with pageSize 20 skips 40 documents. ne(false) keeps
     * conversations whose isAvailable is true, null or missing. The keyword is quoted and matched
     * as a literal substring of the title.
     */
    public List<Conversation> queryUserConversation(AuthoredUser authoredUser, String keyword, int pageSize, int page) {
        Criteria criteria = baseCriteria(authoredUser.getTenantId(), authoredUser.getUserId());
        criteria.and("isAvailable").ne(false);
        if (StringUtils.isNotEmpty(keyword)) {
            criteria.and("title").regex("^.*" + Pattern.quote(keyword) + ".*$");
        }
        Query queryMg = new Query(criteria);
        Pageable pageable = PageRequest.of(page - 1, pageSize, buildSort(true, SORT_KEY));
        queryMg.with(pageable);
        return super.findList(queryMg);
    }

    /**
     * Uses the same criteria as queryUserConversation, without paging, so the two stay consistent
     * for computing total pages.
     */
    public Long queryUserConversationCount(AuthoredUser authoredUser, String keyword) {
        Criteria criteria = baseCriteria(authoredUser.getTenantId(), authoredUser.getUserId());
        criteria.and("isAvailable").ne(false);
        if (StringUtils.isNotEmpty(keyword)) {
            criteria.and("title").regex("^.*" + Pattern.quote(keyword) + ".*$");
        }
        Query queryMg = new Query(criteria);
        return super.count(queryMg);
    }

    /**
     * Builds its criteria directly instead of calling baseCriteria, so it matches on conversation,
     * user and status 1 but not on tenant.
     */
    public Conversation queryConversationById(String conversationId, String userId) {
        Query queryMg = new Query();
        queryMg.addCriteria(Criteria.where(CONVERSATION_ID_KEY).is(conversationId).and("userId")
                .is(userId).and("status").is(1));
        return super.findOne(queryMg);
    }


    public boolean isExitConversation(String conversationId, String tenantId, String userId) {
        // A blank id returns false without querying. Otherwise the conversation counts only if it
        // is active and belongs to this tenant and user.
        if (StringUtils.isNotBlank(conversationId)) {
            return super.count(new Query(baseCriteria(tenantId, userId).and(CONVERSATION_ID_KEY).is(conversationId))) > 0;
        }
        return false;
    }

    public List<Conversation> queryRecentAgents(List<String> agentIds, String tenantId, String userId, int recentNum) {
        // A non-positive count returns an empty list before any pipeline is built.
        if (recentNum <= 0) {
            return new ArrayList<>();
        }
        // 构建查询条件：匹配用户 + 过滤指定 agentId
        MatchOperation matchOperation = Aggregation.match(
                baseCriteria(tenantId,userId)
                        // 过滤指定的 agentIds
                        .and(AGENT_ID_KEY).in(agentIds)

        );

        // 按 updateTime 倒序排序
        SortOperation sortOperation = Aggregation.sort(Sort.Direction.DESC, SORT_KEY);

        // 按 agentId 分组，每组取最新的一条（first(updateTime) 因为已排序，第一条即为最新）
        GroupOperation groupOperation = Aggregation.group(AGENT_ID_KEY)
                .first(AGENT_ID_KEY).as(AGENT_ID_KEY)  // 保留 agentId 字段
                .first(SORT_KEY).as(SORT_KEY);         // 取每组最新的 updateTime

        // 按最新的 updateTime 再次倒序排序（确保结果按时间），并限制返回数量
        SortOperation finalSort = Aggregation.sort(Sort.Direction.DESC, SORT_KEY);
        LimitOperation limitOperation = Aggregation.limit(recentNum);

        // 构建聚合管道
        Aggregation aggregation = Aggregation.newAggregation(
                matchOperation,
                sortOperation,
                groupOperation,
                finalSort,
                limitOperation
        );

        // 执行聚合查询，指定输入类型和返回类型
        AggregationResults<Conversation> results = template.aggregate(aggregation, entityClass, entityClass);

        // Each result is the $group output: _id and agentId hold the agent id, and updateTime
        // holds that agent's latest time. Every other Conversation field is null. For example,
        // agent A last updated at 10:00 and agent B at 9:00, with recentNum 1, gives only A.
        return results.getMappedResults();
    }

    public Conversation queryLatestConversationByAgentId(String tenantId, String userId, String agentId) {
        // baseCriteria here is the overridden one, so the result is restricted to active
        // conversations.
        Query queryMg = new Query(baseCriteria(tenantId,userId).and(AGENT_ID_KEY).is(agentId));
        queryMg.with(buildSort(true, SORT_KEY));
        // A descending sort plus limit 1 makes findOne return the most recently updated
        // conversation, or null when none match.
        queryMg.limit(1);
        return super.findOne(queryMg);
    }

    @Override
    public Criteria baseCriteria(String tenantId, String userId) {
        // Every baseCriteria call in this class, including those in the paging and aggregation
        // queries, adds status 1 on top of tenant and user.
        return super.baseCriteria(tenantId, userId).and("status").is(1);
    }

    @Override
    public Criteria baseCriteria(Criteria criteria, String tenantId, String userId) {
        return super.baseCriteria(criteria, tenantId, userId).and("status").is(1);
    }

    /**
     * Matches on agentId alone, across all tenants, users and statuses. The projection keeps only
     * conversationId (MongoDB also returns _id), so other fields of the returned objects are null.
     */
    public List<Conversation> findByAgentId(String agentId) {
        Query queryMg = new Query();
        queryMg.addCriteria(Criteria.where(AGENT_ID_KEY).is(agentId));
        queryMg.fields().include("conversationId");
        return super.findList(queryMg);
    }

}
