/*
 * Spring Data MongoDB repository for LargeObjectModel documents with String ids, inheriting the
 * standard CRUD methods.
 */
package com.drarenor.athena.sccommon.dao;

import com.drarenor.athena.sccommon.pojo.model.LargeObjectModel;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface LargeObjectDao extends MongoRepository<LargeObjectModel,String> {
}
