/*
 * Spring Data MongoDB repository for GuideConfig, fetching one config by app code, code, type and
 * version.
 */
package com.drarenor.athena.knowledgegraph.repoSystem;

import com.drarenor.athena.knowledgegraph.domain.guide.GuideConfig;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface GuideConfigRepository extends MongoRepository<GuideConfig, String> {
    public GuideConfig findOneByAppCodeAndCodeAndTypeAndVersion(String appCode,String code,String type,String version);

}
