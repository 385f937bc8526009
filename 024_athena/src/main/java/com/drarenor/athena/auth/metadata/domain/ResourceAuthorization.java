/*
 * Maps a document of the collection resourceAuthorization: who is granted which role on a resource
 * of a given type, with a status and a description; setters return this for chaining.
 */
package com.drarenor.athena.auth.metadata.domain;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 资源角色的授权/申请记录
 */
@Data
@Accessors(chain = true)
@Document(collection = "resourceAuthorization")
public class ResourceAuthorization {

    @Id
    private String id;
    private String code;
    private String accreditRole;
    private String accreditObject;
    private String resourceType;
    private String resourceId;
    private String status;
    private String description;
}
