/*
 * Holds display settings for one big screen as a MongoDB document in the
 * agiledata_bigScreenViewConfig collection. Lombok generates the builder, the constructors and
 * accessors with chainable setters.
 */
package com.drarenor.athena.knowledgegraph.synonym.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
@Document(collection = "agiledata_bigScreenViewConfig")
public class BigScreenViewConfig {
    /**
     * Maps to the document's _id.
     */
    @Id
    private String id;
    private String bigScreenCode;
    private String bigScreenName;
    private String bigScreenTitle;
    private String bigScreenDescription;
    /**
     * Stored as plain text, so the mapping applies no date parsing or time ordering.
     */
    private String updateTime;
    private String updateUser;
    /**
     * The frequency fields are Integer wrappers, so a missing value reads as null rather than 0
     * and must be checked before unboxing.
     */
    private Integer flashFrequency;
    private Integer pageTurningFrequency;
    private Integer dataFlowFrequency;
    private String appCode;
    private String tenantId;
    private String type;
}
