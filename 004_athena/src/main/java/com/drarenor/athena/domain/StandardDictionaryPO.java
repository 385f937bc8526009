/*
 * Full record of the standardDictionary collection, the same collection RuntimeDictionary reads,
 * adding a standard flag, an audit status, a team, and edit and create audit fields.
 */
package com.drarenor.athena.domain;

import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "standardDictionary")
public class StandardDictionaryPO {

    /**
     * Spring Data maps this field to the MongoDB _id of the document.
     */
    @Id
    private String id;

    private String code;
    private String key;
    private String description;
    /**
     * The values field is held as one string and is not parsed in this class.
     */
    private String values;

    private String standard;       // 标准词汇 Y/N
    private String auditStatus;    //审核状态

    private String tenantId; //租户id
    private String teamId; // 团队id

    private Date editTime;
    private String editBy;
    private Date createTime;
    private String createBy;
}
