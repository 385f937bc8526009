package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.TodoField;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.Data;

import java.io.Serializable;

@Data
@AutoMapper(target = TodoField.class)
public class TodoFieldDto implements Serializable {
    private static final long serialVersionUID = 7007705555722457L;
    /**
     * Jackson reads and writes these properties under their snake_case keys rather than their Java
     * names.
     */
    @JsonProperty("display_name")
    private String displayName;
    @JsonProperty("display_order")
    private Integer displayOrder;
    @JsonProperty("binding_data_key")
    private String bindingDataKey;
}
