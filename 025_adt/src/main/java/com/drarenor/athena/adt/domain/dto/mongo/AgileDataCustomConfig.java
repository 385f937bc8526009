/*
 * Maps one document in the MongoDB collection agile_data_custom_config, pairing a version string
 * with a list of user plugin settings.
 */
package com.drarenor.athena.adt.domain.dto.mongo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document("agile_data_custom_config")
public class AgileDataCustomConfig implements Serializable {

	@Id
    private String id;

    private String version;//"version" 插件仓库版本号

    /**
     * Each entry is a schemaless map, stored as a nested document with no fixed fields.
     */
    private List<Map<String, Object>> pluginCustoms;//"pluginCustoms" 用户插件配置项

}
