/*
 * Maps one record of the entityType MongoDB collection to a Lombok bean with a builder and chained
 * setters; unlike BusinessType, it keeps creation audit fields and a deletion flag.
 */
package com.drarenor.athena.knowledgegraph.synonym.domain;

import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
@Document(collection = "entityType")
public class EntityType {
    @Id
    private String objectId;
    private String tenantId;
    private String entityTypeName;
    private Integer perNum;
    private String lang;
    /**
     * Typed as Object, so createBy and editBy accept any stored value shape.
     */
    private Object createBy;
    private Date createDate;
    private Object editBy;
    private Date editDate;
    private Boolean deleteFlag;
}
