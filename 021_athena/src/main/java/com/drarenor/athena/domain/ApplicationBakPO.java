/*
 * Maps one document of the MongoDB applicationBak collection to a bean with Lombok-generated
 * accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.domain;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "applicationBak")
@Data
public class ApplicationBakPO {
    /**
     * Spring Data stores this field as the document's _id key.
     */
    @Id
    private String id;
    private String code;
    private String gitProjectId;
    private String gitUrl;
    private Integer abandon;
    private String appToken;
    private String tenantId;
    private Integer appType;
}
