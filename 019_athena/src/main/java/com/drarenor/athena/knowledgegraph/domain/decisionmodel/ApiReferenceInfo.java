/*
 * Declares a Lombok @Data type with no fields, so instances carry no state.
 */
package com.drarenor.athena.knowledgegraph.domain.decisionmodel;

import lombok.Data;

@Data
public class ApiReferenceInfo {
}
