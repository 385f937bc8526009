/*
 * Base type for MongoDB documents: a string id mapped by @Id, the tenant, and who created and last
 * updated the document and when.
 */
package com.drarenor.athena.bpm.common.domain;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * MongoDB 文档基类，管理栏位由 MongoRepositoryAspect 填入
 */
@Getter
@Setter
public class BaseDoc extends BaseDO {
    @Id
    private String id;
    private String tenantId;
    private String createdBy;
    private Date createdTime;
    private String updatedBy;
    private Date updatedTime;
}
