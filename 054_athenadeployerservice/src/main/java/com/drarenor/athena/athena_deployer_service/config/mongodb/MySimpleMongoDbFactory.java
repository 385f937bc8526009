/*
 * Mongo database factory that appends a fixed suffix to each name passed to getDb, so it opens the
 * suffixed database instead.
 */
package com.drarenor.athena.athena_deployer_service.config.mongodb;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoDatabase;

import org.springframework.dao.DataAccessException;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;

public class MySimpleMongoDbFactory extends SimpleMongoDbFactory {
	private String mongoSuffix = "";

	public MySimpleMongoDbFactory(MongoClientURI uri) {
		super(uri);
	}

	public MySimpleMongoDbFactory(MongoClient mongoClient, String databaseName) {
		super(mongoClient, databaseName);
	}

	public MySimpleMongoDbFactory(MongoClient mongoClient, String databaseName, String mongoSuffix) {
		super(mongoClient, databaseName);
		this.mongoSuffix = mongoSuffix;
	}

	@Override
	public MongoDatabase getDb(String dbName) throws DataAccessException {
		// With suffix "_test", getDb("deployer") opens deployer_test; the empty default, kept by
		// the two-argument constructors, leaves names unchanged.
		return super.getDb(dbName + this.mongoSuffix);
	}

}
