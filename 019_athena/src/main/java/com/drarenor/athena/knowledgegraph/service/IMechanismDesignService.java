/*
 * Declares design-time operations on mechanisms. These read details, capacities, variables,
 * parameter dictionaries, API info and functions; save and delete theories and capacities; apply,
 * unapply and reset capacities per tenant; and apply whole sets of mechanisms. Many calls take a
 * MechanismReq, so one request type serves many different operations.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.kg.action.GetActionLocaleResponseDTO;
import com.drarenor.athena.knowledgegraph.po.MechanismFunction;
import com.drarenor.athena.knowledgegraph.po.MechanismReq;
import com.drarenor.athena.knowledgegraph.po.PhPMechanismApiCommonConfig;
import com.drarenor.athena.knowledgegraph.vo.mechanism.MechanismApiInfoReqVO;

import java.util.List;

public interface IMechanismDesignService extends DWService {
    /**
     * Besides DWBusinessException this method declares the reflection exceptions
     * NoSuchFieldException and IllegalAccessException, which every caller must catch or rethrow.
     */
    Object postMechanismDetail(MechanismReq mechanismDetailRequest) throws DWBusinessException, NoSuchFieldException, IllegalAccessException;

    Object postMechanismVariableByPrinciple(MechanismReq query) throws Exception;

    Object postMechanismCapacity(MechanismReq mechanismDetailRequest) throws DWBusinessException;

    Object postSaveMechanismTheory(MechanismReq mechanismBasicRequest) throws DWBusinessException;

    Object postSaveMechanismCapacity(MechanismReq mechanismBasicRequest) throws DWBusinessException;

    Object postDeleteMechanismTheory(MechanismReq mechanismBasicRequest) throws DWBusinessException;

    Object postDeleteMechanismCapacity(MechanismReq mechanismBasicRequest) throws DWBusinessException;

    Object postApplyMechanismCapacity(MechanismReq mechanismBasicRequest) throws DWBusinessException;

    Object postUnApplyMechanismCapacity(MechanismReq co) throws DWBusinessException;

    Object postResetTenantMechanismCapacity(MechanismReq request) throws DWBusinessException;

    Object postProject(MechanismReq mechanismBasicRequest) throws DWBusinessException;

    Object postDataMeta(MechanismReq request) throws DWBusinessException;

    Object getBasicDataList(String param, String appCode) throws Exception;

    Object postPartInfo(MechanismReq query2) throws DWBusinessException;

    Object postTemplateDataList(String query);

    Object postTemplateSelectResult(String param);

    /**
     * Returns a typed list of GetActionLocaleResponseDTO and declares no checked exception, unlike
     * most methods here.
     */
    List<GetActionLocaleResponseDTO> getControlAbilityOutcomesApi(String mechanismCode);

    Object postMechanismParameterDic(MechanismReq query);

    Object postSetPhpApiCommonParam(PhPMechanismApiCommonConfig query);

    Object getMechanismCapacityAdaptation(String mechanismCode, String appCode);

    /**
     * The function lookup takes mechanismCode, segmentCode, tenantId and appCode, while
     * postMechanismFunction saves a whole MechanismFunction object.
     */
    Object getMechanismFunction(String mechanismCode, String segmentCode, String tenantId, String appCode) throws DWException;


    Object postMechanismFunction( MechanismFunction function) throws DWException;

    Object postQueryApiInfo(MechanismApiInfoReqVO param) throws Exception;

    /**
     * This two-argument overload is Deprecated and lacks AllowAnonymous. The three-argument
     * overload adds appCode, and the four-argument one adds a separate mechanismCodeSort list;
     * both of those carry AllowAnonymous.
     */
    @Deprecated
    void postApplyMechanisms(String tenantId, List<String> mechanismCodes) throws Exception;


    @AllowAnonymous
    void postApplyMechanisms(String tenantId, String appCode, List<String> mechanismCodes) throws Exception;

    @AllowAnonymous
    void postApplyMechanisms(String sourceTenant, String param, List<String> mechanismCodes, List<String> mechanismCodeSort) throws Exception;
}
