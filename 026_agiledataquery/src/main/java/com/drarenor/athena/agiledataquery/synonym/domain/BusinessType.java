/*
 * Business type of an app and tenant, stored in the "agiledata_business_type" collection, with
 * display settings (decimals, rounding rule, data unit, language JSON) and edit fields.
 * @FieldDefaults makes every field private; Lombok also adds a builder and chainable setters.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import com.alibaba.fastjson.JSONObject;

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
@Document(collection= "agiledata_business_type")
public class BusinessType {
    @Id
    private String objectId;
    private String appCode;
    private String tenantId;
    private String code;
    private String name;
    private String showType;
    private String source;
    private String description;
    private Integer decimal;
    private String decimalRule;
    private String dataUnit;
    private JSONObject lang;
    private String editBy;
    /**
     * The edit moment is kept twice, as a Long here and as a Date in editTime.
     */
    private Long editDate;
    private Date editTime;
}
