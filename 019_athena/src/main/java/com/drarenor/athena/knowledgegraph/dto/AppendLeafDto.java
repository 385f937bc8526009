/*
 * A Lombok @Data bean naming one root, one parent and many targets.
 */
package com.drarenor.athena.knowledgegraph.dto;

import lombok.Data;

import java.util.List;

@Data
public class AppendLeafDto {
    private String rootId;
    private String parentId;
    private List<String> targetId;
}
