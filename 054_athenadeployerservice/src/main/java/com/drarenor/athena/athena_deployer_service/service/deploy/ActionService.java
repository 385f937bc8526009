/*
 * Declares operations on ESP action ids. Callers pass a map of enum keys, a tenant id, or user and
 * tenant identifiers. Two assignment variants return switch-result DTOs.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.drarenor.athena.athena_deployer_service.domain.action.EspActionIdSwitchResDto;

import java.util.List;
import java.util.Map;

public interface ActionService {
    void updateEspActionEnumKey(Map<String, List<String>> enumKeyChangeMap);
    void incrementSwitchEspAction(String tenantId);
    /**
     * Returns one EspActionIdSwitchResDto for a list of qualified names. The km variant below
     * returns a list and takes an app id instead.
     */
    EspActionIdSwitchResDto assignSwitchEspAction(String userId, String tenantId, List<String> qualifiedNameList);

    /**
     * The only method here with no parameters.
     */
    void createEspActionRelaWithVirtualTenant();

    List<EspActionIdSwitchResDto> kmAssignSwitchEspAction(String userId, String appId, String defaultTenantId);
}
