/*
 * Holds one serializable condition definition, with Bean Validation annotations marking alias
 * name, alias code, data type and source type as required.
 */
package com.drarenor.athena.knowledgegraph.dto;

import com.drarenor.athena.knowledgegraph.enums.BusinessMessageSourceMethod;
import com.drarenor.athena.knowledgegraph.enums.Dimensionality;
import com.drarenor.athena.knowledgegraph.enums.PointInTime;
import com.drarenor.athena.knowledgegraph.enums.SourceType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WSConditionDTO implements Serializable {

    private BusinessMessageSourceMethod businessMessageSourceMethod;

    /**
     * NotBlank rejects null, empty or whitespace-only text, but only when a validator runs.
     */
    @NotBlank
    private String aliasName;

    @NotBlank
    private String aliasCode;

    private Integer sort;

    @NotBlank
    private String dataType;

    @NotNull
    private SourceType sourceType;

    private List<PointInTime> pointInTime;

    private List<Dimensionality> dimensionality;

    /**
     * The flags are wrapper Booleans, so each can be null, meaning unset, and not just false.
     */
    private Boolean defaultEffective;

    private Boolean enable;

    private Boolean defaultGroup;

    /**
     * Unlike the other fields this one is public, so callers can reach it directly as well as
     * through the generated accessors.
     */
    public Map<String, Map<String, String>> lang;

    private List<ConditionScopeDTO> conditionScope;

}
