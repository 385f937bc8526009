/*
 * Chained-setter bean of creator and editor names with their Date stamps; TenantPipeLine declares
 * the same four fields itself.
 */
package com.drarenor.athena.athenadeployer.dto.manage;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Mongo 文档的创建、修改信息
 */
@Data
@Accessors(chain = true)
public class MongoBaseDto {
    private String createBy;
    private Date createDate;
    private String editBy;
    private Date editDate;
}
