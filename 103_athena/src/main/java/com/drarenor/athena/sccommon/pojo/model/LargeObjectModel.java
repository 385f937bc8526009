/*
 * MongoDB document in collection "largeObject" holding one stored value under its prefixed
 * reference.
 */
package com.drarenor.athena.sccommon.pojo.model;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A large value stored under its reference.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Document(collection = "largeObject")
public class LargeObjectModel extends BaseModel {

    @Id
    private String id;

    /**
     * Indexed so that documents can be looked up by the reference string that store returns.
     */
    @Indexed
    private String reference;

    private String value;

    private LocalDateTime createTime;
}
