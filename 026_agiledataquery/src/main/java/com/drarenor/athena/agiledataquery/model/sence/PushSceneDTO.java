/*
 * Describes a scene to push: its code and title, dimension keys, target, template, intention
 * names, data schemas, billing goods id and product lines. Lombok adds a builder and both
 * constructors.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import com.drarenor.athena.agiledataquery.model.pushMetadata.DataSchemaDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PushSceneDTO {
    private String sceneCode;
    private String sceneTitle;
    private List<String> dimensionKeys;
    private String targetId;
    private String targetName;
    private String templateCode;
    private String templateName;
    private List<String> intentions;
    private List<DataSchemaDTO> schemas;

    private String billingGoodsId;
    private List<String> productLine;
}
