/*
 * Enables Mongo repositories in the repo package on the knowledgegraphTenant template; the
 * constructor only prints a startup banner.
 */
package com.drarenor.athena.knowledgegraph.configuration;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

@Configuration
@EnableMongoRepositories(basePackages = "com.drarenor.athena.knowledgegraph.repo",mongoTemplateRef = "knowledgegraphTenant")
public class MongoTenantConfig
{
    public MongoTenantConfig()
    {
        System.out.println("============MongoTenantConfig=============");
    }
}
