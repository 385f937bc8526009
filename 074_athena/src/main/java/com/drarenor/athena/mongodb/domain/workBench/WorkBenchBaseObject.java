/*
 * Creation and modification audit data for workbench documents; chained setters return this, so
 * several fields can be set in one expression.
 */
package com.drarenor.athena.mongodb.domain.workBench;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 工作台文档的创建/修改信息
 */
@Data
@Accessors(chain = true)
public class WorkBenchBaseObject {

    private LocalDateTime createTime;

    private String createUserId;

    private String createUserName;

    private LocalDateTime modifyTime;

    private String modifyUserId;

    private String modifyUserName;
}
