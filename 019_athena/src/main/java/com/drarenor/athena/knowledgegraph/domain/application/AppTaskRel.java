/*
 * An empty data class; only Lombok's equality and toString are present.
 */
package com.drarenor.athena.knowledgegraph.domain.application;

import lombok.Data;

@Data
public class AppTaskRel {
}
