/*
 * Push payload for one application: version, name and an untyped application code, with lists of
 * DimensionDTO dimensions, PushSceneDTO scenes and SceneTemplate templates. Each scene carries its
 * own schemas and dimension keys.
 */
package com.drarenor.athena.kg.report.hz.model.pushMetadata;

import com.drarenor.athena.kg.report.hz.model.sence.DimensionDTO;
import com.drarenor.athena.kg.report.hz.model.sence.PushSceneDTO;
import com.drarenor.athena.kg.report.hz.model.sence.SceneTemplate;
import java.util.List;
import lombok.Data;

@Data
public class PushDataDTO {

    private List<DimensionDTO> dimensions;

    private List<PushSceneDTO> scenes;

    private String version;

    private Object applicationCode;

    private String applicationName;

    private List<SceneTemplate> template;
}
