/*
 * Carries one metadata push: the application's code, name and version, plus its lists of data
 * sources, scene templates, dimensions and scenes, with no logic of its own.
 */
package com.drarenor.athena.agiledataquery.model.pushMetadata;

import com.drarenor.athena.agiledataquery.model.sence.DimensionDTO;
import com.drarenor.athena.agiledataquery.model.sence.PushSceneDTO;
import com.drarenor.athena.agiledataquery.model.sence.SceneTemplate;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates accessors, equals, hashCode and toString over all seven fields, so two payloads
 * are equal only when every list and string matches.
 */
@Data
public class PushDataDTO {

    /**
     * datasource 数据
     */
    private List<DataSourceDTO> datasource;

    /**
     * template 场景模板数据
     */
    private List<SceneTemplate> template;

    /**
     * applicationCode 应用编码
     */
    private String applicationCode;

    /**
     * dimensions 数据
     */
    private List<DimensionDTO> dimensions;

    /**
     * applicationName 应用程序名称
     */
    private String applicationName;

    /**
     * version 版本信息
     */
    private String version;

    /**
     * scenes 场景
     */
    private List<PushSceneDTO> scenes;

}
