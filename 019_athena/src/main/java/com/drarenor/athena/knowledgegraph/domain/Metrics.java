/*
 * Adds no fields to CodedEntity and, unlike its siblings, has no @NodeEntity annotation.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.kg.domain.CodedEntity;

import lombok.Data;

@Data
public class Metrics extends CodedEntity {
}
