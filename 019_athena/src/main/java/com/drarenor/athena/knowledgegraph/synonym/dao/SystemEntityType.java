/*
 * Maps systemEntityType documents: each holds an entity type name and a language under an
 * objectId, plus a deleteFlag.
 */
package com.drarenor.athena.knowledgegraph.synonym.dao;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "systemEntityType")
@Getter
@Setter
@Builder
@EqualsAndHashCode
@ToString
@Accessors(chain = true)
public class SystemEntityType {
    @Id
    private String objectId;

    private String entityTypeName;

    private String lang;

    /**
     * No setter is generated, so the flag is set only at construction, and the builder defaults it
     * to TRUE.
     */
    @Setter(AccessLevel.NONE)
    @Builder.Default
    private Boolean deleteFlag = Boolean.TRUE;
}
