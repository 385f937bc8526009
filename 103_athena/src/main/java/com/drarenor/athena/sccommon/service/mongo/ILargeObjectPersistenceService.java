/*
 * Adds two large-object operations to the generic base service: bulk expiry deletion and lookup by
 * reference.
 */
package com.drarenor.athena.sccommon.service.mongo;

import com.drarenor.athena.sccommon.pojo.model.LargeObjectModel;

public interface ILargeObjectPersistenceService extends IBaseService<LargeObjectModel> {
   long deleteExpiredData(LargeObjectModel largeObjectModel);
   LargeObjectModel queryValue(String reference);
}
