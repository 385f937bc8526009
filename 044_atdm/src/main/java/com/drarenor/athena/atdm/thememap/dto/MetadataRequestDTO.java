/*
 * Request holding a list of metadata fields, each possibly nesting child fields.
 */
package com.drarenor.athena.atdm.thememap.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class MetadataRequestDTO {
    private List<MetadataFieldDTO> parameters;
}
