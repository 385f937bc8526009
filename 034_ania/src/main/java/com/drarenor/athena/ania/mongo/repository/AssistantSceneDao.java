/*
 * Spring Data repository for AssistantScene documents, with methods that look up scenes by
 * assistant code, scene code and version.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.AssistantScene;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AssistantSceneDao extends MongoRepository<AssistantScene, String> {

    /**
     * Single-result lookups throw when several documents match and return null when none do. This
     * one ignores version, so a scene stored in two versions makes it fail.
     */
    AssistantScene findAllByAssistantCodeAndCode(String assistantCode,String code);
    AssistantScene findAllByAssistantCodeAndCodeAndVersion(String assistantCode,String code,String version);

    List<AssistantScene> findAllByAssistantCode(String assistantCode);

    List<AssistantScene> findAllByAssistantCodeAndVersion(String assistantCode,String version);

    /**
     * Fetches the scenes of several assistants at one version in a single query. An empty code
     * list matches nothing.
     */
    List<AssistantScene> findAllByAssistantCodeInAndVersion(List<String> assistantCode,String version);

    AssistantScene findByCodeAndVersion(String code,String versioN);

    AssistantScene findByAssistantCodeAndCodeAndVersion(String assistantCode,String code, String version);
    List<AssistantScene> findByCodeInAndVersion(List<String> code,String version);
}
