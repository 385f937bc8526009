/*
 * Fetches one user designer center document from MongoDB whose tenant, page code, project and
 * activity all equal the values in a caller-filled DTO.
 */
package com.drarenor.athena.uibot.designer.dao;

import com.drarenor.athena.uibot.designer.domain.UserDesignerCenterDTO;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class DesignerMapper {
    /**
     * Uses the template bean named designerMongoTemplate, so this read goes through that
     * template's database rather than another MongoTemplate bean.
     */
    @Resource
    @Autowired
    @Qualifier("designerMongoTemplate")
    private MongoTemplate designerMongoTemplate;

    private String COLLECTION_NAME="user_designer_center";
    /**
     * The four criteria are combined with AND and use exact equality; a null field in the DTO
     * matches documents where that field is null or absent.
     */
    private Query getQuery(UserDesignerCenterDTO userDesigner) {
        Query query = new Query();
        query.addCriteria(Criteria.where("tenantId").is(userDesigner.getTenantId()));
        query.addCriteria(Criteria.where("pageCode").is(userDesigner.getPageCode() ));
        query.addCriteria(Criteria.where("tmProjectId").is(userDesigner.getTmProjectId() ));
        query.addCriteria(Criteria.where("tmActivityId").is(userDesigner.getTmActivityId() ));

        return query;
    }

    public UserDesignerCenterDTO getDynamicForm(UserDesignerCenterDTO userDesigner) {
        // 创建查询条件
        Query query = getQuery(userDesigner);

        // findOne gives null when nothing matches, and a single document when several do.
        UserDesignerCenterDTO one = designerMongoTemplate.findOne(query, UserDesignerCenterDTO.class, COLLECTION_NAME);
        return one;
    }


}
