/*
 * Declares relation lookups and removals between applications and common data. Each lookup returns
 * a list of Relation, and the lookups and removals share one Application2CommonRelationParam. The
 * delete names do not mirror the find names word for word. For example, findApp2OtherAppRelations
 * sits beside deleteCommonApp2OtherAppRelations, so match pairs by position and parameter rather
 * than by name. A version update pair matches the one in ApplicationService.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Relation;
import com.drarenor.athena.athena_deployer_service.domain.param.Application2CommonRelationParam;
import com.drarenor.athena.athena_deployer_service.domain.param.UpdateVersionParam;

import java.util.List;

public interface CommonDataService {
    List<Relation> findApplication2CommonRelations(Application2CommonRelationParam application2CommonRelationParam);

    List<Relation> findSpecialApplication2CommonRelations(Application2CommonRelationParam application2CommonRelationParam);

    void updateVersion(UpdateVersionParam updateVersionParam);

    /**
     * Takes the same UpdateVersionParam as updateVersion above. It returns a Cql list where
     * updateVersion returns nothing.
     */
    List<Cql> getUpdateVersionCqlList(UpdateVersionParam application2CommonRelationParam);

    void deleteApplication2CommonRelations(Application2CommonRelationParam application2CommonRelationParam);

    void deleteSpecialApplication2CommonRelations(Application2CommonRelationParam application2CommonRelationParam);

    /**
     * The only method here keyed by a bare app id string rather than a parameter object.
     */
    void syncEspMetaData(String appId);

    List<Relation> findApp2OtherAppRelations(Application2CommonRelationParam application2CommonRelationParam);

    List<Relation> findSpecialApp2OtherCommonAppRelations(Application2CommonRelationParam application2CommonRelationParam);

    void deleteCommonApp2OtherAppRelations(Application2CommonRelationParam application2CommonRelationParam);

    void deleteSpecialApp2CommonAppRelations(Application2CommonRelationParam application2CommonRelationParam);
}
