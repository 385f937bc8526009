/*
 * Stores file metadata records in the "agiledata_file" collection through the tenant
 * MongoTemplate. Saving fills in a blank tenant, user and id, then inserts a new record or
 * replaces one that has the same id while keeping its first createDate. Lookup and delete match on
 * id or dmcId through one shared helper. Listing filters by tenant plus any non-blank fields and
 * sorts by createDate, newest first.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.drarenor.athena.agiledataquery.model.file.FileDocument;
import com.drarenor.athena.agiledataquery.service.IFileService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class FileServiceImpl implements IFileService {
    private static final Logger log = LoggerFactory.getLogger(FileServiceImpl.class);

    /**
     * Every read and write goes through this tenant-qualified template against COLLECTION.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplateTenant;
    private static final String COLLECTION = "agiledata_file";

    @Override
    public Object saveOrUpdate(FileDocument file) throws DWBusinessException {
        if (file == null) {
            throw new DWBusinessException("500","文件信息不能为空");
        }
        if (StringUtils.isBlank(file.getTenantId())) {
            file.setTenantId(AthenaUtils.getTenantId());
        }
        if (StringUtils.isBlank(file.getUserId())) {
            file.setUserId(AthenaUtils.getUserId());
        }
        if (StringUtils.isBlank(file.getId())) {
            // The id is the type, an underscore, then the UUID without dashes: type "excel" gives
            // "excel_" followed by 32 hex characters. A null type yields the prefix "null_".
            file.setId(file.getType()+"_"+UUID.randomUUID().toString().replace("-",""));
        }
        // The existence check uses id only, never dmcId.
        Query query = Query.query(Criteria.where("id").is(file.getId()));
        FileDocument exists = mongoTemplateTenant.findOne(query, FileDocument.class, COLLECTION);
        if (exists == null) {
            if (StringUtils.isBlank(file.getCreateDate())) {
                file.setCreateDate(ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            }
            mongoTemplateTenant.insert(file, COLLECTION);
        } else {
            // An existing record keeps its stored createDate, overriding any value supplied.
            // Remove followed by insert rewrites the whole document, so fields missing from the
            // new object are dropped.
            file.setCreateDate(exists.getCreateDate());
            mongoTemplateTenant.remove(query, FileDocument.class, COLLECTION);
            mongoTemplateTenant.insert(file, COLLECTION);
        }
        // The returned map holds the same object under "data", including any generated id and
        // filled-in fields.
        Map<String, Object> result = new HashMap<>();
        result.put("data", file);
        return result;
    }

    @Override
    public FileDocument getById(String id, String dmcId) throws DWBusinessException {
        // At least one identifier is required. When both are given, a document matching either one
        // is accepted.
        if (StringUtils.isBlank(id) && StringUtils.isBlank(dmcId)) {
            throw new DWBusinessException("500","文件id不能为空");
        }
        // findOne returns the first match, or null if no document matches.
        return mongoTemplateTenant.findOne(Query.query(idOrDmcId(id, dmcId)), FileDocument.class, COLLECTION);
    }

    @Override
    public List<FileDocument> list(FileDocument file) throws DWBusinessException {
        // The tenant falls back to the current tenant. Blank fields add no condition, so an
        // otherwise empty filter lists every file of that tenant.
        Criteria criteria =  Criteria.where("tenantId").is(StringUtils.isBlank(file.getTenantId())?AthenaUtils.getTenantId():file.getTenantId());
        if (StringUtils.isNotBlank(file.getUserId())) {
            criteria = criteria.and("userId").is(file.getUserId());
        }
        if (StringUtils.isNotBlank(file.getType())) {
            criteria = criteria.and("type").is(file.getType());
        }
        if (StringUtils.isNotBlank(file.getName())) {
            criteria = criteria.and("name").is(file.getName());
        }
        if (StringUtils.isNotBlank(file.getUrl())) {
            criteria = criteria.and("url").is(file.getUrl());
        }
        Query query = Query.query(criteria).with(Sort.by(Sort.Direction.DESC,new String[]{"createDate"}));
        return mongoTemplateTenant.find(query, FileDocument.class, COLLECTION);
    }

    @Override
    public Object delete(FileDocument fileObj) throws DWBusinessException {
        String id = fileObj.getId();
        String dmcId = fileObj.getDmcId();
        if (StringUtils.isBlank(id) && StringUtils.isBlank(dmcId)) {
            throw new DWBusinessException("500","文件id不能为空");
        }
        // Every document matching either identifier is removed. The result reports deleted as true
        // whatever the number of matches.
        mongoTemplateTenant.remove(Query.query(idOrDmcId(id, dmcId)), FileDocument.class, COLLECTION);
        Map<String, Object> result1 = new HashMap<>();
        result1.put("deleted", true);
        return result1;
    }

    /**
     * Builds an $or of the non-blank identifiers. For example, id "a" with a blank dmcId gives an
     * $or holding only the id condition. Both callers reject the case where both identifiers are
     * blank.
     */
    private Criteria idOrDmcId(String id, String dmcId) {
        // 只按非空的标识匹配，避免空值条件匹配到没有该字段的文档
        List<Criteria> conditions = new ArrayList<>();
        if (StringUtils.isNotBlank(id)) {
            conditions.add(Criteria.where("id").is(id));
        }
        if (StringUtils.isNotBlank(dmcId)) {
            conditions.add(Criteria.where("dmcId").is(dmcId));
        }
        return new Criteria().orOperator(conditions.toArray(new Criteria[0]));
    }


}
