/*
 * Implements IKnowledgeGraphService without any data access: every Bson-filtered read, upsert and
 * remove throws UnsupportedOperationException. The application and relation lookups and the
 * BasicQuery reads return null, except applicationRelations, which returns an empty list. Callers
 * therefore have to tell these cases apart: a Bson-based call fails at once, while a lookup gives
 * no result.
 */
package com.drarenor.athena.datamap.spi;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.common.ITenantObject;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.kmservice.constants.KnowledgeGraphDb;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.Collections;
import java.util.List;

import org.bson.conversions.Bson;

/**
 * Holds no fields or connections, so the db and collectionName arguments of every method are
 * ignored.
 */
public class ApiKnowledgeGraphService  implements IKnowledgeGraphService {

    @Override
    public <T> T findOne(Bson filter, Class<T> entityClass, String collectionName, KnowledgeGraphDb db) {
        // Each Bson-based method, including upsert and remove, throws this same exception, so
        // callers get an unchecked failure rather than an empty result.
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public <T> T findOne(Bson bson, Bson projection, Class<T> entityClass, String collectionName, KnowledgeGraphDb db) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public <T extends ITenantObject > T findOneWithTenant(Bson filter, Class<T> entityClass, String collectionName, KnowledgeGraphDb db) throws DWBusinessException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public <T> List<T> find(Bson filter, Class<T> entityClass, String collectionName, KnowledgeGraphDb db) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public <T> List<T> find(Bson filter, Bson projection, Class<T> entityClass, String collectionName, KnowledgeGraphDb db) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public UpdateResult upsert(Bson filter, Bson update, String collectionName, KnowledgeGraphDb knowledgeGraphDb) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public DeleteResult remove(Bson filter, String collectionName, KnowledgeGraphDb db) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

	@Override
	public List<ApplicationRelation> relations(String app, String type) {
        // Both relations overloads return null rather than an empty list, so a caller that
        // iterates the result must check for null first.
        return null;
	}

	@Override
	public List<ApplicationRelation> relations(List<String> apps, String type)
			throws DWBusinessException {
        return null;
	}

	@Override
	public List<ApplicationRelation> applicationRelations(List<String> appCodes, String type, String subType) throws DWBusinessException{
		// This is the only lookup that returns a non-null value: an immutable empty list, whatever
		// appCodes, type and subType hold.
		return Collections.emptyList();
	}

	@Override
	public List<Application> applications(List<String> appCodes)
			throws DWBusinessException {
        return null;
	}

	@Override
	public Application application(String app) throws DWBusinessException {
        // application, applications and relation all return null for any code.
        return null;
	}

	@Override
	public ApplicationRelation relation(String code, String type)throws DWBusinessException{
        return null;
	}

	@Override
	public <T> List<T> find(BasicQuery basicQuery, Class<T> c, KnowledgeGraphDb db, String col){
		// Both BasicQuery methods ignore the query, class, db and collection and return null.
		return null;
	}

	@Override
	public <T> T findOne(BasicQuery basicQuery, Class<T> c, KnowledgeGraphDb db, String col){
		return null;
	}
}
