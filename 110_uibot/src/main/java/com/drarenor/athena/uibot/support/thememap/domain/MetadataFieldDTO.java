/*
 * Holds one metadata field as the JSON gives it: snake_case names are kept as field names, and
 * child fields nest in field. The two primitive flags read is_businesskey and is_array and default
 * to false when absent, while is_datakey and required stay null when absent.
 */
package com.drarenor.athena.uibot.support.thememap.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import java.util.List;

@Data
public class MetadataFieldDTO {
    private String data_name;
    private String data_type;
    private String description;
    private String enum_key;
    private List<MetadataFieldDTO> field;
    private Boolean is_datakey;
    private String precision;
    private String remark;
    private Boolean required;
    @JsonProperty("is_businesskey")
    private boolean _businesskey;
    @JsonProperty("is_array")
    private boolean _array;
}
