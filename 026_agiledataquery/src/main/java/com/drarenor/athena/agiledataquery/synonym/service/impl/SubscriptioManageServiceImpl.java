/*
 * Keeps two kinds of documents of the Subscription class, entries and subscriptions, told apart by
 * the type field, and always scopes them to the current tenant taken from AthenaUtils. Creates and
 * edits go through stamp for the creator and editor fields. Edits copy the stored id, creator and
 * creation date, so a save replaces the existing document instead of adding one. Both paged lists
 * share page, which combines the tenant-and-type filter with an optional literal question match
 * and inclusive date ranges. User and role lookups are handed to the IAM helper, and a name filter
 * on users is applied locally.
 */
package com.drarenor.athena.agiledataquery.synonym.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.synonym.domain.Subscription;
import com.drarenor.athena.agiledataquery.synonym.domain.TenantUserResult;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;
import com.drarenor.athena.agiledataquery.synonym.dto.GetSubscriptionByPageRequest;
import com.drarenor.athena.agiledataquery.synonym.http.IamServiceApiHelper;
import com.drarenor.athena.agiledataquery.synonym.service.SubscriptioManageService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * The tenant's subscription entries and who subscribes to them.
 */
@Service
public class SubscriptioManageServiceImpl implements SubscriptioManageService {

    /**
     * Values of the type field that separate entries from subscriptions; tenantQuery filters on
     * them.
     */
    private static final String ENTRY = "entry";

    private static final String SUBSCRIPTION = "subscription";

    /**
     * Qualified bean: this service reads and writes through the tenant template rather than any
     * other MongoTemplate in the context.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplate;

    @Autowired
    private IamServiceApiHelper iamServiceApiHelper;

    @Override
    public void creatOrUpdateEntry(Subscription entry) {
        // An empty code never looks anything up, so it always leads to a new entry; a code not
        // found among this tenant's entries does too.
        Subscription stored = StringUtils.isEmpty(entry.getCode()) ? null : getEntryDetail(entry.getCode());
        entry.setType(ENTRY);
        entry.setTenantId(AthenaUtils.getTenantId());
        if (stored == null) {
            // Clearing the id makes save insert a new document even when the caller sent an id.
            entry.setId(null);
            // A missing code becomes entry_ followed by a random UUID without its dashes, 32 hex
            // characters; a given code that matched nothing is kept as it is.
            entry.setCode(StringUtils.defaultIfEmpty(entry.getCode(), "entry_" + UUID.randomUUID().toString().replace("-", "")));
            stamp(entry, true);
        } else {
            // The stored id makes save replace that document; the creator and creation date are
            // carried over because save writes the whole document and the incoming one may lack
            // them.
            entry.setId(stored.getId());
            entry.setCreateBy(stored.getCreateBy());
            entry.setCreateDate(stored.getCreateDate());
            stamp(entry, false);
        }
        mongoTemplate.save(entry);
    }

    @Override
    public PageVo<Subscription> getSubscriptionPage(GetSubscriptionByPageRequest request) {
        return page(SUBSCRIPTION, request);
    }

    @Override
    public PageVo<Subscription> getEntryPage(GetSubscriptionByPageRequest request) {
        return page(ENTRY, request);
    }

    @Override
    public void deleteSubscription(List<Subscription> subscriptions) {
        // Removal is limited to this tenant's subscriptions, so ids of entries or of other
        // tenants' documents in the list are left alone; an empty list gives an in-criterion with
        // no values, which matches nothing.
        List<String> ids = subscriptions.stream().map(Subscription::getId).collect(Collectors.toList());
        mongoTemplate.remove(tenantQuery(SUBSCRIPTION).addCriteria(Criteria.where("id").in(ids)), Subscription.class);
    }

    /** the tenant's users whose name contains userName */
    @Override
    public TenantUserResult getUsersInTenant(String tenantId, String userName) {
        // The helper is called with the fixed arguments 1000 and 1, so the name filter below only
        // sees the users that this one call returns.
        TenantUserResult users = iamServiceApiHelper.queryUserInTenant(tenantId, AthenaUtils.getHeaderToken(), 1000, 1);
        // Without a name, or when no user list comes back, the result is returned unchanged, total
        // included.
        if (StringUtils.isNotEmpty(userName) && users.getUserList() != null) {
            List<JSONObject> matched = users.getUserList().stream()
                    .filter(user -> StringUtils.contains(user.getString("name"), userName)).collect(Collectors.toList());
            // The total is reset to the number of matches so it agrees with the filtered list; the
            // chained call relies on setUserList returning the result itself.
            users.setUserList(matched).setTotal(matched.size());
        }
        return users;
    }

    @Override
    public JSONArray getRolesInTenant() {
        return iamServiceApiHelper.queryRolesInTenant();
    }

    @Override
    public void createSubscription(Subscription subscription) {
        // The id is cleared so insert always creates a new document, whatever id the caller sent.
        subscription.setId(null);
        subscription.setType(SUBSCRIPTION);
        subscription.setTenantId(AthenaUtils.getTenantId());
        stamp(subscription, true);
        mongoTemplate.insert(subscription);
    }

    @Override
    public void editSubscription(Subscription subscription) {
        // Looked up within this tenant only; an id of another tenant, or none, finds nothing and
        // the subscription is created as new.
        Subscription stored = mongoTemplate.findOne(tenantQuery(SUBSCRIPTION).addCriteria(Criteria.where("id").is(subscription.getId())), Subscription.class);
        if (stored == null) {
            createSubscription(subscription);
            return;
        }
        subscription.setType(SUBSCRIPTION);
        // Tenant, creator and creation date are taken from the stored document, so an edit cannot
        // move a subscription to another tenant or change who created it.
        subscription.setTenantId(stored.getTenantId());
        subscription.setCreateBy(stored.getCreateBy());
        subscription.setCreateDate(stored.getCreateDate());
        stamp(subscription, false);
        mongoTemplate.save(subscription);
    }

    @Override
    public Subscription getEntryDetail(String entryId) {
        // The argument is matched against the code field of this tenant's entries.
        return mongoTemplate.findOne(tenantQuery(ENTRY).addCriteria(Criteria.where("code").is(entryId)), Subscription.class);
    }

    /** the entry and its subscriptions */
    @Override
    public void deleteEntry(String entryId) {
        // Unlike the other queries this one has no type criterion, so it removes every document of
        // the tenant with that code, whether entry or subscription.
        mongoTemplate.remove(Query.query(Criteria.where("tenantId").is(AthenaUtils.getTenantId()).and("code").is(entryId)), Subscription.class);
    }

    /** the subscriptions of the current user */
    @Override
    public Object querySubscription() {
        // userIds is matched with is, which on an array field matches the documents whose array
        // contains the current user's id.
        return mongoTemplate.find(tenantQuery(SUBSCRIPTION).addCriteria(Criteria.where("userIds").is(AthenaUtils.getUserId())), Subscription.class);
    }

    private PageVo<Subscription> page(String type, GetSubscriptionByPageRequest request) {
        Query query = tenantQuery(type);
        if (StringUtils.isNotEmpty(request.getQuestion())) {
            // Pattern.quote turns the question into a literal substring match, so characters such
            // as . or * in it are not read as regex syntax.
            query.addCriteria(Criteria.where("question").regex(Pattern.quote(request.getQuestion())));
        }
        range(query, "createDate", request.getCreateDateStart(), request.getCreateDateEnd());
        range(query, "editDate", request.getEditDateStart(), request.getEditDateEnd());
        // A page size of zero or less falls back to 10; the page number is passed on unchanged and
        // is zero-based in PageRequest, which rejects a negative one.
        int pageSize = request.getPageSize() > 0 ? request.getPageSize() : 10;
        // Counted before paging is added to the query, so total covers all matches and not only
        // this page.
        long total = mongoTemplate.count(query, Subscription.class);
        List<Subscription> list = mongoTemplate.find(query.with(PageRequest.of(request.getPage(), pageSize, Sort.by(Sort.Direction.DESC, "editDate"))),
                Subscription.class);
        // The page count rounds up: 25 matches with page size 10 give (25 + 10 - 1) / 10 = 3
        // pages, and no matches give 0.
        return new PageVo<>((int) total, list, request.getPage(), pageSize, (int) ((total + pageSize - 1) / pageSize));
    }

    private static void range(Query query, String field, String start, String end) {
        // With neither bound nothing is added; with one, only that side is bounded, and both
        // bounds are inclusive.
        if (StringUtils.isEmpty(start) && StringUtils.isEmpty(end)) {
            return;
        }
        Criteria criteria = Criteria.where(field);
        if (StringUtils.isNotEmpty(start)) {
            // Each bound is parsed from its string by Hutool's DateUtil.parse before it goes into
            // the criterion.
            criteria.gte(DateUtil.parse(start));
        }
        if (StringUtils.isNotEmpty(end)) {
            criteria.lte(DateUtil.parse(end));
        }
        query.addCriteria(criteria);
    }

    private Query tenantQuery(String type) {
        // Every lookup, list and removal except deleteEntry starts from this filter on type and
        // current tenant.
        return Query.query(Criteria.where("type").is(type).and("tenantId").is(AthenaUtils.getTenantId()));
    }

    private static void stamp(Subscription subscription, boolean created) {
        // One timestamp serves both dates, so a newly created document has equal create and edit
        // dates.
        Date now = new Date();
        if (created) {
            subscription.setCreateBy(AthenaUtils.getUserId());
            subscription.setCreateDate(now);
        }
        subscription.setEditBy(AthenaUtils.getUserId());
        subscription.setEditDate(now);
    }
}
