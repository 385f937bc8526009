/*
 * An empty data class carrying only Lombok's equality and toString.
 */
package com.drarenor.athena.knowledgegraph.domain.cardfield;

import lombok.Data;

@Data
public class ReturnField {
}
