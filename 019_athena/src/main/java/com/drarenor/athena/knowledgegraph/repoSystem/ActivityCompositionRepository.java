/*
 * Spring Data MongoDB repository for ActivityComposition, looked up by composition id.
 */
package com.drarenor.athena.knowledgegraph.repoSystem;

import com.drarenor.athena.kg.activity.ActivityComposition;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ActivityCompositionRepository extends MongoRepository<ActivityComposition, String> {

    /**
     * The argument binds to compositionId; callers must catch or rethrow the declared Exception.
     */
    public ActivityComposition findOneByCompositionId(String activityCompositionNo) throws Exception ;

}
