/*
 * Exposes a Cypher-DSL renderer Configuration bean fixed to the Neo4j 4 dialect, so statements
 * rendered through that configuration use 4.x-compatible syntax.
 */
package com.drarenor.athena.athena_deployer_service.config.neo4j;

import org.neo4j.cypherdsl.core.renderer.Dialect;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 图库为 Neo4j 4.x，生成的 cypher 用 4.x 语法（id() 而非 elementId()）
 */
@Configuration
public class Neo4jDialectConfig {

    @Bean
    public org.neo4j.cypherdsl.core.renderer.Configuration cypherDslConfiguration() {
        return org.neo4j.cypherdsl.core.renderer.Configuration.newConfig().withDialect(Dialect.NEO4J_4).build();
    }
}
