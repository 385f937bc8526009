/*
 * A name with an untyped values payload, built empty or with both arguments.
 */
package com.drarenor.athena.knowledgegraph.rule.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DefaultParamDTO {

    private String name;

    private Object values;
}
