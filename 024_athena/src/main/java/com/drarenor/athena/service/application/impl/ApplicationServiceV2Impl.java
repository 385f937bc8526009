/*
 * Answers both lookups with Criteria queries run through MongoMultiRepositoryDecorator.
 */
package com.drarenor.athena.service.application.impl;

import com.drarenor.athena.mongodb.domain.application.Application;
import com.drarenor.athena.mongodb.repository.MongoMultiRepositoryDecorator;
import com.drarenor.athena.service.application.ApplicationServiceV2;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class ApplicationServiceV2Impl implements ApplicationServiceV2 {

    @Resource
    private MongoMultiRepositoryDecorator mongoMultiRepositoryDecorator;

    @Override
    public List<Application> getApplicationByTenant(String tenantId) {
        // Returns every application whose tenantId equals the argument.
        return mongoMultiRepositoryDecorator.find(new Query(Criteria.where("tenantId").is(tenantId)), Application.class);
    }

    @Override
    public Application getByCode(String code) {
        // Returns one application with this code; if several share the code, only one comes back.
        return mongoMultiRepositoryDecorator.findOne(new Query(Criteria.where("code").is(code)), Application.class);
    }
}
