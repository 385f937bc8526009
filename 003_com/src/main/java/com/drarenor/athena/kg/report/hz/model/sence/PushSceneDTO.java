/*
 * Scene entry of PushDataDTO.scenes: scene code and title, target and template ids and names,
 * billing goods id, product lines, intentions, dimension keys and DataSchemaDTO schemas. Lombok
 * generates a builder plus no-argument and all-arguments constructors; the latter takes all eleven
 * fields in declaration order, so adding or reordering fields changes positional callers.
 */
package com.drarenor.athena.kg.report.hz.model.sence;

import com.drarenor.athena.kg.report.hz.model.pushMetadata.DataSchemaDTO;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PushSceneDTO {

    private String sceneCode;

    private String sceneTitle;

    private List<String> productLine;

    private String targetName;

    private String targetId;

    private String templateCode;

    private String templateName;

    private List<DataSchemaDTO> schemas;

    private String billingGoodsId;

    private List<String> intentions;

    private List<String> dimensionKeys;
}
