/*
 * Lombok @Data type with no fields and no stored state.
 */
package com.drarenor.athena.knowledgegraph.dto.topic;

import lombok.Data;

@Data
public class TopicDto {
}
