/*
 * Spring Data repository for Assistant documents keyed by a String id, whose query methods Spring
 * derives from their names. Single-result methods return null when nothing matches.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.Assistant;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AssistantDao extends MongoRepository<Assistant, String> {

    List<Assistant> findAllByAssistantCode(String assistantCode);
    List<Assistant> findAllByAssistantCodeIn(List<String> assistantCode);

    /**
     * Returns one Assistant, so Spring Data throws an IncorrectResultSizeDataAccessException if
     * more than one document shares this code and version.
     */
    Assistant findAllByAssistantCodeAndVersion(String assistantCode, String version);

    Assistant findAllByAccid(String accid);
    List<Assistant> findAllByAccidIn(List<String> accid);

    List<Assistant> findAllByTenantIdInAndAssistantTypeIn(List<String> tenantIds,List<Integer> assistantTypes);

    List<Assistant> findAllByStatusAndAssistantCodeIn(int status, List<String> assistantCode);

    /**
     * A derived delete that removes every document with this assistant code, whatever its version.
     */
    void deleteByAssistantCode(String assistantCode);



}
