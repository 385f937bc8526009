package com.drarenor.athena.athena_deployer_service.domain.designer;

import com.drarenor.athena.mongodb.MongoBaseDto;
import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Chained setters return this, so calls can be strung together; records live in the Mongo
 * collection modulePublishRecord.
 */
@Data
@Accessors(chain = true)
@Document(collection = "modulePublishRecord")
public class ModulePublishRecord extends MongoBaseDto{

    /**
     * Mapped to the Mongo _id; stays null until the document is first saved.
     */
    @Id
    private String objectId; // mongoDB id

    /**
     * Tenant receiving the publish, as distinct from any tenant held by the base class.
     */
    private String targetTenantId;

    /** publish env */
    private String publishEnv;

    /** publish application */
    private String application;

    //publish source type
    private String sourceType;

    //code of the published source
    private String code;

    //publish time
    private String publishTime;

    /** publish service code */
    private String serviceCode;
}
