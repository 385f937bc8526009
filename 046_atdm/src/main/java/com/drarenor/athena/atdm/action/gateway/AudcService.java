package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.action.dto.TenantConfigDTO;
import com.drarenor.athena.atdm.action.dto.audc.UserTrackExtendDTO;
import com.drarenor.athena.atdm.action.dto.uibot.UserDefinedCenterMetadataResult;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;

import java.util.List;
import java.util.Map;

/***
 * AUDC gateway service interface class
 */
public interface AudcService {
    /***
     * Get the tenant configuration, return the configuration parameter list
     * @param tenantId:     tenantRequest
     * @param productCode:  Product number
     * @return TenantConfigDTO: Tenant configuration list
     */
    TenantConfigDTO getTenantConfig(String tenantId,String productCode);

    /***
     * Get the fields in the user-defined table
     * @param paras
     * @param context
     * @return
     */
    List<UserDefinedCenterMetadataResult> getFieldsSeqByUser(Map<String, Object> paras, ExecuteContext context);

    /***
     * Report User Track API
     *
     * @param user Request user
     * @param data Track information data array, do not send an empty array
     */
    void reportUserTrack(AuthoredUser user, List<UserTrackExtendDTO> data);
}
