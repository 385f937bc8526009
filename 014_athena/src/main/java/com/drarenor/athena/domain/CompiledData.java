/*
 * Describes a compiled release of an application, stored in the MongoDB collection compiledData,
 * linking its compiled and design-time file ids to version, application and audit fields; Lombok
 * generates the accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.domain;

import java.util.Date;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "compiledData")
public class CompiledData {
    /**
     * Spring Data maps this field to the document's _id.
     */
    @Id
    private String objectId;

    private String compiledDataFileId; //发行版文件ID
    private String designDataFileId; //设计态文件ID
    private String version; //发行版版本号
    private List<String> versionNum; //版本号
    private String versionLetter; //版本字母
    private String application; //应用标识
    private String code; //应用编号
    private String description; //应用简述
    private Boolean allowCustomPublish;
    private Integer appType;
    private String branch;
    private String createBy;
    private Date createDate;
    private String editBy;
    private Date editDate;

}
