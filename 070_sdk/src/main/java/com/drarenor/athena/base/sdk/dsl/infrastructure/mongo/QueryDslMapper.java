/*
 * Reads and writes page DSL documents in the pageUIElement collection through the optional
 * uibotDslMongoTemplate. The lookups filter by code and status, adding each filter only when its
 * input is non-empty, so with no inputs every document is returned. An empty result is returned as
 * null rather than an empty list. saveDsl first looks the page up by code through getDsl. It then
 * either updates the stored document's elements, audit fields and changed status, or inserts the
 * page with a creation date.
 */
package com.drarenor.athena.base.sdk.dsl.infrastructure.mongo;

import cn.hutool.core.collection.CollectionUtil;

import com.drarenor.athena.base.sdk.dsl.infrastructure.meta.PageDsl;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;
import org.springframework.util.StringUtils;

@Repository
public class QueryDslMapper {

    @Autowired(required = false)
    @Qualifier("uibotDslMongoTemplate")
    private MongoTemplate uibotDslMongoTemplate;

    /**
     * Collection name used by every find, upsert and bulk insert in this class.
     */
    protected static String PAGE_UI_ELEMENT = "pageUIElement";

    /**
     * Returns the injected template, or null when the enabling property was off and no such bean
     * was registered.
     */
    public MongoTemplate getUibotDslMongoTemplate(){
        if (null != uibotDslMongoTemplate) {
            return uibotDslMongoTemplate;
        }
        return null;
    }

    public List<PageDsl> getDslByCodes(List<String> codes, String status){
        Query query = new Query();
        if (CollectionUtil.isNotEmpty(codes)){
            query.addCriteria(Criteria.where("code").in(codes));
        }
        // Status must match exactly; a null or empty status leaves the status filter out.
        if (!StringUtils.isEmpty(status)){
            query.addCriteria(Criteria.where("status").is(status));
        }

        List<PageDsl> list = getUibotDslMongoTemplate().find(query, PageDsl.class, PAGE_UI_ELEMENT);
        if (CollectionUtil.isNotEmpty(list)) {
            return list;
        }
        return null;
    }


    public List<PageDsl> getDsl(List<PageDsl> pageDslList, String status){
        Query query = new Query();
        // Unlike getDslByCodes, the status filter is applied only inside this branch. A null or
        // empty page list therefore queries the whole collection regardless of status. Example:
        // pages with codes "a", "" and null yield codes [a].
        if (CollectionUtil.isNotEmpty(pageDslList)){
            List<String> codes = new ArrayList<>();
            pageDslList.forEach(pageDsl -> {
                if (!StringUtils.isEmpty(pageDsl.getCode())) {
                    codes.add(pageDsl.getCode());
                }
            });
            if (CollectionUtil.isNotEmpty(codes)){
                query.addCriteria(Criteria.where("code").in(codes));
            }
            if (!StringUtils.isEmpty(status)){
                query.addCriteria(Criteria.where("status").is(status));
            }
        }

        List<PageDsl> list = getUibotDslMongoTemplate().find(query, PageDsl.class, PAGE_UI_ELEMENT);
        if (CollectionUtil.isNotEmpty(list)) {
            return list;
        }
        return null;
    }

    public void saveDsl(PageDsl pageDsl) {
        if(pageDsl == null){
            return;
        }


        // Matches on the single code being saved. In MongoDB, $in with a null value also matches
        // documents whose code is null or missing.
        Criteria criteria = Criteria.where("code").in(new Object[]{pageDsl.getCode()});
        Query query = Query.query(criteria);
        List<PageDsl> pageDslList = new ArrayList<>();
        pageDslList.add(pageDsl);
        // Passing "" disables the status filter, so any stored document with this code counts as
        // already existing.
        if(CollectionUtil.isNotEmpty(this.getDsl(pageDslList, ""))){
            // The lookup runs a second time, and its first match serves as the stored version for
            // the status comparison.
            PageDsl getOne = this.getDsl(pageDslList, "").get(0);

            Update update = new Update();
            update.set("elements", pageDsl.getElements());

            // Status is written only when it differs from the stored one, which may be absent.
            if(!Objects.equals(getOne.getStatus(), pageDsl.getStatus())) {
                update.set("status", pageDsl.getStatus());
            }

            update.set("updateDate", LocalDateTime.now());
            update.set("updateUserId", pageDsl.getUpdateUserId());
            // Touches only the first matching document and leaves createDate as it was.
            getUibotDslMongoTemplate().upsert(query, update, PAGE_UI_ELEMENT);
        } else {
            // Only new pages get createDate; updateDate is not set on this path.
            pageDsl.setCreateDate(LocalDateTime.now());
            // The full PageDsl object is written as a one-element unordered bulk insert, so every
            // field comes from the argument as given.
            BulkOperations operations = getUibotDslMongoTemplate().bulkOps(BulkOperations.BulkMode.UNORDERED, PAGE_UI_ELEMENT);
            operations.insert(pageDsl);
            operations.execute();
        }
    }
}
