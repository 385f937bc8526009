/*
 * A mobile app message payload whose seven string fields are serialized, while the inherited
 * context stays out of JSON.
 */
package com.drarenor.athena.atmc.http.restful.emc.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The builder and all-args constructor set only these seven fields, so inherited context needs
 * setters.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MobileAppMessageDTO extends  MessageBase{

    /** category */
    private String categoryKey;

    private String creatorName;

    /** 标题 */
    private String title;

    /**message详情*/
    private String detailUrl;

    /**message 内容*/
    private String content;

    /**outerUserId*/
    private String outerUserId;

    /**outerTenantId*/
    private String outerTenantId;

}
