/*
 * Declares application operations built around the neo4j Cql type. Two of them come in pairs that
 * share a parameter type: updateVersion with getUpdateVersionCqlList, and
 * createApplication2CommonRelation with getCqlByRelation. In each pair one method returns void and
 * the other returns a list of Cql. A helper rounds out the contract.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;
import com.drarenor.athena.athena_deployer_service.domain.param.ApplicationCopyParam;
import com.drarenor.athena.athena_deployer_service.domain.param.CreateApplicationRelationParam;
import com.drarenor.athena.athena_deployer_service.domain.param.UpdateVersionParam;

import java.util.List;
import java.util.Map;

public interface ApplicationService {
    void copy(ApplicationCopyParam applicationCopyParam);

    void updateVersion(UpdateVersionParam updateVersionParam);

    List<Cql> getUpdateVersionCqlList(UpdateVersionParam updateVersionParam);

    void createApplication2CommonRelation(CreateApplicationRelationParam createApplicationRelationParam);

    List<Cql> getCqlByRelation(CreateApplicationRelationParam createApplicationRelationParam);

    /**
     * Returns void, so its result can reach the caller only through the map or StringBuffer passed
     * in.
     */
    void combineNodeProperties(Map<String, Object> parameters, StringBuffer insertString);

}
