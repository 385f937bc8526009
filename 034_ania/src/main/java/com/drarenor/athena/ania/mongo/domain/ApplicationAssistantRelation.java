/*
 * Stores one pairing of an application code and an assistant as a Mongo document in
 * App_Assistant_Relation, with Lombok generating accessors, builder and constructors.
 */
package com.drarenor.athena.ania.mongo.domain;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 应用与助理的映射关系关联表
 */
@Document("App_Assistant_Relation")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class ApplicationAssistantRelation {
    /**
     * Mongo document key, separate from the two indexes below; because each is declared unique,
     * any one appCode and any one assistantId belong in only one document.
     */
    @Id
    private String id;

    /**
     * 应用代号
     */
    @Indexed(unique = true) // 表明该字段在数据库上加唯一索引
    @ApiModelProperty("应用代号")
    private String appCode;

    /**
     * 助理ID
     * 数据库唯一键
     */
    @Indexed(unique = true) // 表明该字段在数据库上加唯一索引
    @ApiModelProperty("助理ID")
    private String assistantId;

    /**
     * 助理类型
     */
    @ApiModelProperty("助理类型")
    private Integer assistantType;
}
