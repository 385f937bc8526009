/*
 * Mongo access for large objects that uses the inherited AbstractService operations plus a
 * MongoTemplate for batched deletion of old records and lookup by reference.
 */
package com.drarenor.athena.sccommon.service.mongo.impl;

import com.drarenor.athena.sccommon.dao.LargeObjectDao;
import com.drarenor.athena.sccommon.pojo.bo.PageBO;
import com.drarenor.athena.sccommon.pojo.model.LargeObjectModel;
import com.drarenor.athena.sccommon.service.mongo.AbstractService;
import com.drarenor.athena.sccommon.service.mongo.ILargeObjectPersistenceService;
import com.mongodb.client.result.DeleteResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class LargeObjectPersistenceServiceImpl extends AbstractService<LargeObjectDao, LargeObjectModel> implements ILargeObjectPersistenceService {
	
	@Autowired
	private MongoTemplate template;
	
	@Override
	public long deleteExpiredData(LargeObjectModel largeObjectModel, PageBO pageBO) {
		long deleteCounts = 0;
		// Runs at most totalPage passes and stops early once a pass deletes nothing; a totalPage
		// of zero or less returns 0 without touching the store. Example: totalPage 3, pageSize 500
		// and 1200 matching records give passes of 500, 500 and 200.
		for (int pageNumber = 1; pageNumber <= pageBO.getTotalPage(); ++pageNumber) {
			Criteria criteria = new Criteria();
			criteria.and("createTime").lte(largeObjectModel.getCreateTime());
			Query query = new Query(criteria);
			// The page index stays 0 because records removed by earlier passes no longer match, so
			// the first page always holds the next oldest batch.
			Pageable pageable = PageRequest.of(0, pageBO.getPageSize());
			query.with(pageable);
			query.with(Sort.by(Sort.Direction.ASC, "createTime"));
			DeleteResult deleteResult = template.remove(query, LargeObjectModel.class);
			deleteCounts += deleteResult.getDeletedCount();
			if (deleteResult.getDeletedCount() == 0)
				break;
		}
		return deleteCounts;
	}
	
	@Override
	public LargeObjectModel queryValue(String reference){
		Criteria criteria = new Criteria();
		criteria.and("reference").is(reference);
		// Returns null when no record has this reference.
		return template.findOne(new Query(criteria), LargeObjectModel.class);
	}
}
