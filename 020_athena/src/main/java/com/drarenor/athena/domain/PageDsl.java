/*
 * Maps one page's DSL to the MongoDB collection "pageDsl", keyed by objectId and linked to its
 * page design through pageDesignCode, scoped by application and tenant. Lombok supplies chainable
 * setters, equality and toString, while the explicit getters return the fields directly. The dsl
 * and designTime fields start as fresh empty objects, so a newly built instance never returns null
 * for them unless a setter replaces them.
 */
package com.drarenor.athena.domain;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.mongodb.MongoBaseDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * @desc pageDsl
 */
@Data
@Document(collection = "pageDsl")
@Accessors(chain = true)
public class PageDsl extends MongoBaseDto {
    /**
     * Values for the type field; the schema description of type documents only browse and edit.
     */
    public static final String BROWSE_TYPE = "browse";
    public static final String EDIT_TYPE = "edit";
    public static final String DESIGN_TYPE = "design";

    @Id
    private String objectId;

    @Schema(description = "页面code")
    private String code;

    private String name;

    private String version;

    @Schema(description = "作业code")
    private String pageDesignCode;

    /**
     * Starts as an empty Dsl so callers can fill it without a null check.
     */
    private Dsl dsl = new Dsl();

    private PageDesignTime designTime = new PageDesignTime();

    @Schema(description = "页面类型|browse-浏览，edit-编辑")
    private String type;

    private String adpApplication;

    private String adpTenantId;

    /**
     * Has no default, so it stays null until set.
     */
    private Map<String, MultiLanguageDTO> lang;

    public String getObjectId() {
        return objectId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getPageDesignCode() {
        return pageDesignCode;
    }

    public Dsl getDsl() {
        return dsl;
    }

    public PageDesignTime getDesignTime() {
        return designTime;
    }

    public String getType() {
        return type;
    }

    public String getAdpApplication() {
        return adpApplication;
    }

    public String getAdpTenantId() {
        return adpTenantId;
    }

    public Map<String, MultiLanguageDTO> getLang() {
        return lang;
    }

}
