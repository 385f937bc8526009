/*
 * Mapping of one action parameter, with its name, type, value, required flag and optional type
 * converter, built through the Lombok builder or setters.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ActionParameterMappingRespDTO {

    private String name;

    private String type;

    private String value;

    @Deprecated
    private String source;

    /**
     * Primitive, so it is false when unset, and its getter is isRequired.
     */
    private boolean required;

    private String typeConverter;

    /**
     * Jackson ignores this field in both directions, so only code sets it.
     */
    @JsonIgnore
    private String valueType;
}
