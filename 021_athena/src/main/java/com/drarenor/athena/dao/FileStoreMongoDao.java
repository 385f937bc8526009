/*
 * Reads and writes FileStore documents through MongoTemplate, finding them by MD5 hash or by file
 * id.
 */
package com.drarenor.athena.dao;

import com.drarenor.athena.domain.FileStore;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class FileStoreMongoDao {

    @Autowired
    private MongoTemplate mongoTemplate;

    public void insert(FileStore fileStore) {
        mongoTemplate.insert(fileStore);
    }

    /**
     * 不含文件内容
     */
    public FileStore selectFileBasicInfoByMD5(String md5) {
        // Because content is excluded, that field comes back null. findOne returns only the first
        // match, or null when the hash is unknown.
        Query query = new Query(Criteria.where("md5").is(md5));
        query.fields().exclude("content");
        return mongoTemplate.findOne(query, FileStore.class);
    }

    public Long selectExistByMD5(String md5) {
        // Counts every document with this hash, so 0 means the hash is not stored and more than 1
        // means duplicates exist.
        return mongoTemplate.count(new Query(Criteria.where("md5").is(md5)), FileStore.class);
    }

    public List<FileStore> selectByFileId(String fileId) {
        // Returns all documents for one fileId, sorted ascending by their order field, or an empty
        // list when none match.
        Query query = new Query(Criteria.where("fileId").is(fileId)).with(Sort.by(Sort.Direction.ASC, "order"));
        return mongoTemplate.find(query, FileStore.class);
    }
}
