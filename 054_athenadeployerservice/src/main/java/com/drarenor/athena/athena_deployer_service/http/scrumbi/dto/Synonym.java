/*
 * Holds one synonym record as a Lombok data class. Setters return the object so calls can be
 * chained, and a builder, a no-argument constructor and an all-field constructor are generated.
 * Spring Data's @Id marks objectId as the record's identifier.
 */
package com.drarenor.athena.athena_deployer_service.http.scrumbi.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;

@AllArgsConstructor
@Data
@Builder
@NoArgsConstructor
@Accessors(chain = true)
public class Synonym {
    @Id
    @Setter
    @Getter
    private String objectId;
    @Setter
    @Getter
    private String appCode;
    @Setter
    @Getter
    private String code;
    @Setter
    @Getter
    private String tenantId;
    @Setter
    @Getter
    private String properNoun;
    @Setter
    @Getter
    private String entityTypeName;
    /**
     * zh_CN_Str and the zh_CN list are separate fields, and nothing here keeps the single string
     * and the list in step.
     */
    @Setter
    @Getter
    private String zh_CN_Str;
    @Setter
    @Getter
    private List<String> zh_CN;
    @Setter
    @Getter
    private String description;
    @Setter
    @Getter
    private Integer delFlag;
}
