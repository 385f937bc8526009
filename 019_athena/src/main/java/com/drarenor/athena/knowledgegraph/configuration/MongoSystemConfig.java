/*
 * Spring configuration that enables Mongo repositories in the repoSystem package, wires them to
 * the knowledgegraphSystem template, and logs a line when constructed.
 */
package com.drarenor.athena.knowledgegraph.configuration;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

@Configuration
@EnableMongoRepositories(basePackages = "com.drarenor.athena.knowledgegraph.repoSystem",mongoTemplateRef = "knowledgegraphSystem")
public class MongoSystemConfig
{
    public MongoSystemConfig()
    {
        System.out.println("============MongoSystemConfig=============");
    }

}
