package com.drarenor.athena.mongodb.domain;

import com.drarenor.athena.mongodb.MongoBaseDto;

/**
 * mongo 领域对象基类，带编辑信息
 */
public class BaseObject extends MongoBaseDto {
}
