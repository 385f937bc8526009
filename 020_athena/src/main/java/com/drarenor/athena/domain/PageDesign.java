/*
 * Holds one page design stored in the MongoDB collection pageDesign, adding code, name, template
 * type, DSL code, mobile flag, application, tenant and per-language texts to the fields of
 * MongoBaseDto. Lombok makes setters that return this, and equality also compares the inherited
 * fields.
 */
package com.drarenor.athena.domain;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.mongodb.MongoBaseDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@EqualsAndHashCode(callSuper = true)
@Document(collection = "pageDesign")
@Accessors(chain = true)
public class PageDesign extends MongoBaseDto {

    @Id
    private String objectId;
    @Schema(description = "作业code")
    private String code;
    @Schema(description = "作业名")
    private String name;
    /**
     * The schema text lists basic_table and editable_table, but nothing here checks the value.
     */
    @Schema(description = "添加类型|basic_table-基础表格，editable_table-可编辑表格")
    private String templateType;
    private String dslCode;
    private Boolean isMobile;
    private String adpApplication;
    private String adpTenantId;
    private Map<String, MultiLanguageDTO> lang;
}
