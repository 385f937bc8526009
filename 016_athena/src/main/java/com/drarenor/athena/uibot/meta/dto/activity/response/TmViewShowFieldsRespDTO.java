/*
 * Describes one displayed field; Jackson maps the snake_case JSON keys named in JsonProperty onto
 * the camelCase fields, while unannotated fields keep their own names, and the field list nests
 * child descriptions of the same type.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import net.sf.json.JSONObject;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TmViewShowFieldsRespDTO{

    /**
     * Unlike the Boolean flags below, this flag is kept as a String.
     */
    @JsonProperty("is_datakey")
    private String isDataKey;

    @JsonProperty("can_sort")
    private Boolean canSort;

    @JsonProperty("can_filter")
    private Boolean canFilter;

    @JsonProperty("data_name")
    private String dataName;

    @JsonProperty("data_type")
    private String dataType;

    private String description;

    @JsonProperty("is_array")
    private Boolean isArray;

    @JsonProperty("enum_key")
    private String enumKey;

    @JsonProperty("field_dsl")
    private JSONObject fieldDsl;

    /**
     * Recursion ends where a field has no children.
     */
    private List<TmViewShowFieldsRespDTO> field;
}
