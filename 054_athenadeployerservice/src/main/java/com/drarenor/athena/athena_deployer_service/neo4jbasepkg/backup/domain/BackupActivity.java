/*
 * Mirrors MasterActivity's fields but has no @Node label, so Spring Data Neo4j labels it by its
 * class name; Neo4j assigns id on save, so a new instance has a null id.
 */
package com.drarenor.athena.athena_deployer_service.neo4jbasepkg.backup.domain;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.neo4j.core.schema.GeneratedValue;
import org.springframework.data.neo4j.core.schema.Id;

/**
 * 备份图库（domain2）的节点；备份库未配置时不使用
 */
@Data
@Accessors(chain = true)
public class BackupActivity {

    @Id
    @GeneratedValue
    private Long id;

    private String code;

    private String version;
}
