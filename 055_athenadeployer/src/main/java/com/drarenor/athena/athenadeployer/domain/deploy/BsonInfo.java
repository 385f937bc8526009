/*
 * Carries one MongoDB collection's database name, collection name and its BSON documents as a
 * single value.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

import org.bson.Document;

/**
 * Lombok generates accessors, and chained setters return this so calls can be strung together.
 */
@Data
@Accessors(chain = true)
public class BsonInfo {
	/**
	 * 数据库名称
	 */
    private String dbName;

	/**
	 *  集合名称
	 */
	private String collectionName;

	/**
	 *  存储的文档内容信息列表数据
	 */
    private List<Document> documentList;
}
