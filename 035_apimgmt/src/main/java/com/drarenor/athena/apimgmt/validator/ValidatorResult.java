/*
 * Holds one validation outcome: its state, the JSON content, the path of the node in error, and a
 * message.
 */
package com.drarenor.athena.apimgmt.validator;

import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.fasterxml.jackson.databind.JsonNode;

import lombok.Getter;
import lombok.Setter;

@Getter
public class ValidatorResult {
    @Setter private ValidateStateEnum state;
    @Setter private JsonNode jsonContent;
    @Setter private String errorNodePath;
    @Setter private String message;
}
