/*
 * Persists and queries SmartUserConfig documents through the MongoDB template qualified as
 * "mongoTemplateTenant". saveAll replaces configs: it deletes stored documents whose ids match the
 * incoming ones, stamps each config with the current time as createDate, then inserts them all.
 * findList requires a tenant id, adds optional keyword, user and id filters, and returns results
 * newest first by that createDate.
 */
package com.drarenor.athena.agiledataquery.synonym.dao;

import com.drarenor.athena.agiledataquery.synonym.domain.SmartUserConfig;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class SmartUserConfigRest {

    private static final Logger log = LoggerFactory.getLogger(SmartUserConfigRest.class);

    /**
     * Tenant-qualified template bean; every method in this class reads and writes through it.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplate;


    public void saveAll(List<SmartUserConfig> configs) {

        if (CollectionUtils.isEmpty(configs)){
            return;
        }
        // Ids are gathered before inserting so that delete removes earlier copies first, e.g.
        // incoming configs with ids a and b drop stored a and b, then fresh a and b are inserted.
        List<String> collect = configs.stream().map(SmartUserConfig::getId).collect(Collectors.toList());

        delete(collect);
        // createDate is overwritten on every save, so a re-saved config sorts as newest in
        // findList.
        configs.forEach(config ->{
            config.setCreateDate(new Date());
        });

        mongoTemplate.insertAll(configs);

    }
    public List<SmartUserConfig> findList(String tenantId,String userId,String keyWord,List<String> ids) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }


        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }

        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("tenantId").is(tenantId));

        // Pattern.quote makes the keyword a literal substring match on userId or userName, e.g.
        // "a.b" matches only that text and not "axb".
        if(StringUtils.isNotEmpty(keyWord)){
            criteria.orOperator(Criteria.where("userId").regex(Pattern.quote(keyWord)),Criteria.where("userName").regex(Pattern.quote(keyWord)));
        }

        if(StringUtils.isNotEmpty(userId)){
            criteria.and("userId").is(userId);
        }

        if(!CollectionUtils.isEmpty(ids)){
            criteria.and("id").in(ids);
        }

        // Descending createDate puts the most recently saved configs first.
        query.addCriteria(criteria).with(Sort.by(Sort.Direction.DESC, "createDate"));
        return mongoTemplate.find(query, SmartUserConfig.class);
    }
    public void delete(List<String> ids) {
        // A null or empty list returns without touching the database, so saveAll with no ids
        // removes nothing.
        if (org.apache.commons.collections.CollectionUtils.isEmpty(ids)) {
            return;
        }

        Query query = new Query(Criteria.where("id").in(ids));
        mongoTemplate.remove(query, SmartUserConfig.class);
    }

}
