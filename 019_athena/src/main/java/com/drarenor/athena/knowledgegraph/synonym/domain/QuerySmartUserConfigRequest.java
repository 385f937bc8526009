/*
 * Empty Lombok @Data class; no fields are declared.
 */
package com.drarenor.athena.knowledgegraph.synonym.domain;

import lombok.Data;

@Data
public class QuerySmartUserConfigRequest {
}
