/*
 * Empty Lombok @Data class with no fields or accessors.
 */
package com.drarenor.athena.knowledgegraph.service.model;

import lombok.Data;

@Data
public class GoodsEntityRelation {
}
