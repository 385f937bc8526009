/*
 * Repository that reads dictionary entries from MongoDB by key through the runtime repository
 * decorator, mapping each matching document to RuntimeDictionary.
 */
package com.drarenor.athena.dao;

import com.drarenor.athena.domain.RuntimeDictionary;
import com.drarenor.athena.mongodb.repository.MongoRuntimeRepositoryDecorator;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class RuntimeDictionaryMongoDao {

	@Resource
	private MongoRuntimeRepositoryDecorator mongoRuntimeRepositoryDecorator;

	/**
	 * Builds an exact-match query on the key field and returns every matching document as a list.
	 * The query sets no tenantId criterion of its own, so one key can yield several entries.
	 */
	public List<RuntimeDictionary> selectByKey(String key) {
		return mongoRuntimeRepositoryDecorator.find(new Query(Criteria.where("key").is(key)), RuntimeDictionary.class);
	}
}
