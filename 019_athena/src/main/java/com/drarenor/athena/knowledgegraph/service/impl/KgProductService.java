/*
 * Reads steady-product records from the system database as raw maps, either the codes of all
 * products or one product by code.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.athena.knowledgegraph.service.IProductService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Steady products: the products whose monitor rules run on a fixed product configuration.
 */
@Service
public class KgProductService implements IProductService {

    private static final String STEADY_PRODUCT = "steadyProduct";

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    @Override
    public List<String> getAllSteadyProduct() {
        // Reads the whole collection and keeps only the code fields. A record without a code adds
        // a null entry.
        return mongoTemplate.findAll(Map.class, STEADY_PRODUCT).stream()
                .map(p -> (String) p.get("code")).collect(Collectors.toList());
    }

    @Override
    public Object getSteadyProduct(String code) {
        // Returns null for an unknown code, and that null is passed through.
        Map product = mongoTemplate.findOne(Query.query(Criteria.where("code").is(code)), Map.class, STEADY_PRODUCT);
        if (product != null) {
            // The Mongo _id is removed before the record is returned.
            product.remove("_id");
        }
        return product;
    }
}
