/*
 * Queries by a list of codes and a type; Lombok adds a builder next to both constructors, so
 * builder().type(t).codes(list).build() sets both fields.
 */
package com.drarenor.athena.kg.dto;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApplicationRelationQueryDTO {

    private List<String> codes;

    private String type;
}
