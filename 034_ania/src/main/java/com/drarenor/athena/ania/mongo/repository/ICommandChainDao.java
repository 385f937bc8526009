/*
 * Spring Data repository for CommandChain documents. Its query method is derived from its name: it
 * matches userId and tenantId, applies the Contains keyword to assistants with the given list, and
 * orders results by the caller's Sort.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.CommandChain;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ICommandChainDao extends MongoRepository<CommandChain,String> {
    /**
     * 根据userId，tenantId和assistants查询
     *
     * @param userId
     * @param tenantId
     * @param assistants
     * @param sort
     * @return
     */
    List<CommandChain> findCommandChainByUserIdAndTenantIdAndAssistantsContains(String userId, String tenantId, List<String> assistants, Sort sort);

}
