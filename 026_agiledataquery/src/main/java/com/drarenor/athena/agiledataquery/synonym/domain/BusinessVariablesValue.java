package com.drarenor.athena.agiledataquery.synonym.domain;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Value of a business variable of a model: the product's in the system database, the tenant's in the
 * tenant database (source "custom" once edited).
 */
@Data
@Accessors(chain = true)
@Document(collection = "agiledata_business_variables_value")
public class BusinessVariablesValue {

    @Id
    private String objectId;

    private String tenantId;

    private String appCode;

    private String modelCode;

    private String code;

    private String name;

    /**
     * Any type. What comes back depends on what the stored document holds.
     */
    private Object value;

    private String source;

    private String editBy;

    private Date editTime;
}
