/*
 * Empty Lombok @Data class; nothing is declared.
 */
package com.drarenor.athena.knowledgegraph.synonym.domain.subscription;

import lombok.Data;

@Data
public class Subscription {
}
