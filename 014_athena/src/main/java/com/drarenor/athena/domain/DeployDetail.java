/*
 * Maps one deployment record to the MongoDB collection deployDetail, with an ordered list of
 * detail entries that each hold text, localized variants, a result, timing and error data. Lombok
 * generates the accessors for both classes. The setters of the nested class return the object
 * itself, so an entry can be built in one chain.
 */
package com.drarenor.athena.domain;

import com.drarenor.athena.dto.action.MultiLanguageDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "deployDetail")
public class DeployDetail {

    @Id
    private String id;
    private String deployNo; //部署编号
    private String adpApplication; //应用标识
    private List<DetailContent> contents = new ArrayList<>(); //发版详情

    private String createBy;
    private Date createDate;
    private String editBy;
    private Date editDate;

    @Data
    @Accessors(chain = true)
    public static class DetailContent {
        private String content;
        private Map<String, MultiLanguageDTO> lang;
        private String result;
        private Date time;
        private Long executeTimeMills;
        private String cause;
        private String[] errorStack;
    }
}
