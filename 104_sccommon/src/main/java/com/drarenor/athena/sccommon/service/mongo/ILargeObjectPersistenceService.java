/*
 * Declares persistence for large objects: the inherited IBaseService operations plus bulk deletion
 * of expired data and lookup by reference.
 */
package com.drarenor.athena.sccommon.service.mongo;

import com.drarenor.athena.sccommon.pojo.bo.PageBO;
import com.drarenor.athena.sccommon.pojo.model.LargeObjectModel;

public interface ILargeObjectPersistenceService extends IBaseService<LargeObjectModel> {
	
	long deleteExpiredData(LargeObjectModel largeObjectModel, PageBO pageBO);
	
	LargeObjectModel queryValue(String reference);
}
