/*
 * Spring Data MongoDB repository for FormulaTemplate documents, fetching one template by its key
 * field.
 */
package com.drarenor.athena.knowledgegraph.repoSystem;

import com.drarenor.athena.knowledgegraph.domain.mechanism.FormulaTemplate;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FormulaTemplateRepository extends MongoRepository<FormulaTemplate, String> {

    /**
     * Returns null when no template has this key.
     */
    public FormulaTemplate findOneByKey(String key) ;
}
