/*
 * Execution status block with a code, description and SQL code, defaulting code to "0" when built
 * with the no-args constructor.
 */
package com.drarenor.athena.semc.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.io.Serializable;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class Execution implements Serializable {
    private String code = "0";
    private String description;
    /**
     * Serialized under the same "sql_code" key that DWEAIResultBean uses in its map.
     */
    @JsonProperty("sql_code")
    private String sqlCode;
}
