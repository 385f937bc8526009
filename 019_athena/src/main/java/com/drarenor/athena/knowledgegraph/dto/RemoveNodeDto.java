/*
 * A Lombok @Data bean naming one root id and one target id.
 */
package com.drarenor.athena.knowledgegraph.dto;

import lombok.Data;

@Data
public class RemoveNodeDto {

    private String rootId;
    private String targetId;
}
