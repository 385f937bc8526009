/*
 * Audit fields for Mongo documents: who created a document and who last edited it, and when.
 */
package com.drarenor.athena.mongodb;

import java.util.Date;

import lombok.Data;

/**
 * mongo 文档的编辑信息，写入前由 MongoUserRepositoryDecorator 填充
 */
@Data
public class MongoBaseDto {

    private String createBy;

    private Date createDate;

    private String editBy;

    private Date editDate;
}
