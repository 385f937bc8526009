/*
 * Declares the main mechanism service. It covers variable lookup and storage, principle and
 * paradigm lookup, and material configuration and execute parameters per tenant. It also covers
 * run records, tenant mechanism updates and clearing, mechanism logic storage, graph building and
 * copying between tenants. Many operations come in overload pairs, where the longer one adds an
 * OperationUnit argument. Results are mostly Object, with typed exceptions such as
 * PrincipleDetail, MechanismOld, Principle and lists of codes or widgets. AllowAnonymous is set
 * per method, so overloads of the same name can differ in whether they carry it.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.domain.component.bo.StructuredComponentBO;
import com.drarenor.athena.knowledgegraph.domain.common.OperationUnit;
import com.drarenor.athena.knowledgegraph.domain.mechanism.MechanismContext;
import com.drarenor.athena.knowledgegraph.domain.mechanism.Paradigm;
import com.drarenor.athena.knowledgegraph.domain.mechanism.Principle;
import com.drarenor.athena.knowledgegraph.domain.mechanism.PrincipleDetail;
import com.drarenor.athena.knowledgegraph.domain2.mechanism.MechanismAchiveRecord;
import com.drarenor.athena.knowledgegraph.domain2.mechanism.MechanismOld;
import com.drarenor.athena.knowledgegraph.domain2.mechanism.MechanismScene;
import com.drarenor.athena.knowledgegraph.vo.VariableBean;
import com.drarenor.athena.knowledgegraph.vo.VariableQueryVO;
import com.drarenor.athena.mechanism.bo.MechanismLogic;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.assign.AdvancedUserDefinitionWidget;

import java.util.List;
import java.util.Map;

public interface IMechanismService extends DWService {


    /**
     * Takes a variable code and a language, the same shape as getPwdCustomizeVariable, which
     * unlike this method carries AllowAnonymous.
     */
    Object getVariable(String variableCode, String language) throws DWBusinessException;




    Object postQueryVariable(VariableQueryVO query) throws DWBusinessException;

    PrincipleDetail getPrincipleDetailByComponent(StructuredComponentBO component) throws DWBusinessException;


    MechanismOld getDetail(String dictCode, String language) throws DWBusinessException;


    /**
     * Takes a MechanismOld, the type getDetail returns, plus a String array, and declares no
     * checked exception.
     */
    MechanismScene getScene(MechanismOld context, String[] one);




    PrincipleDetail getPrincipleDetailByCode(String dictCode) throws DWBusinessException;


    Principle getPrincipleByCode(String code) throws DWBusinessException;



    Object postVariableList(VariableBean variableBean) throws Exception;

    Object postVariableListSimple(VariableBean variableBean) throws Exception;

    /**
     * putVariable and the first postVariable share the shape selectedGroup, code and value. The
     * second postVariable replaces the named group with two strings plus an OperationUnit.
     */
    @AllowAnonymous
    Object putVariable(String selectedGroup, String code, Object variableValue) throws Exception;

    @AllowAnonymous
    Object postVariable(String selectedGroup, String code, Object variableValue) throws Exception;
    @AllowAnonymous
    Object postVariable(String param, String param2, OperationUnit operationUnit, Object variableValue) throws Exception;
    /**
     * Unlike the surrounding variable writes, this method is not AllowAnonymous and declares no
     * checked exception.
     */
    Object postSelectVariable(String tenantId, String param);

    @AllowAnonymous
    Object postMechanism(String tenantId, String appCode, String mechanismCode) throws DWBusinessException;

    @AllowAnonymous
    Object postMechanismMaterialConfig(String tenantId, String appCode, String mechanismCode) throws DWBusinessException;

    /**
     * 保存机制运行记录
     *
     * @param record
     * @throws DWBusinessException
     */
    @AllowAnonymous
    Object postMechanismRecordSave(MechanismAchiveRecord record) throws DWBusinessException;


    /**
     * Returns a typed MechanismAchiveRecord by id, the type that postMechanismRecordSave accepts.
     * It lacks AllowAnonymous, while postMechanismRecordGet, which also takes an id, carries it.
     */
    MechanismAchiveRecord findOne(String id);

    /**
     * 运行机制记录
     *
     * @param id
     * @return
     */
    @AllowAnonymous
    Object postMechanismRecordGet(String id);


    /**
     * message 数据
     *
     * @param parseBody
     * @return
     */
    @AllowAnonymous
    Object postNotifyChange(MechanismContext parseBody) throws DWBusinessException;

    /**
     * 使用机制所需要的分类
     *
     * @param parseBody
     * @return
     */
    @AllowAnonymous
    Object postMechanismWithContext(MechanismContext parseBody) throws DWBusinessException;


    /**
     * Both save overloads take tenantId then mechanismCode; the second adds an OperationUnit.
     */
    @AllowAnonymous
    Object postSaveMechanismMaterialConfig(String tenantId, String mechanismCode, Map<String, Object> materialConfig) throws DWBusinessException;

    @AllowAnonymous
    Object postSaveMechanismMaterialConfig(String tenantId, String mechanismCode, Map<String, Object> materialConfig, OperationUnit operationUnit) throws DWBusinessException;


    @AllowAnonymous
    Object postReadMechanismMaterialConfig(String tenantId, String mechanismCode) throws DWBusinessException;

    /**
     * The two read overloads order their arguments differently: the first takes tenantId then
     * mechanismCode, this one takes the mechanism first, then tenantId and an OperationUnit.
     * Swapping two Strings compiles silently.
     */
    @AllowAnonymous
    Object postReadMechanismMaterialConfig(String mechanism, String tenantId, OperationUnit operationUnit) throws DWBusinessException;




    @AllowAnonymous
    Object deleteVariable(String tenant, String param) throws Exception;



    /**
     * Execute parameters are saved and read with or without an OperationUnit, always keyed by
     * mechanismCode alone; none of these four methods is AllowAnonymous.
     */
    Object postSaveMechanismExecuteParam( String mechanismCode, Map<String, Object> executeParam) throws DWBusinessException;

    Object postSaveMechanismExecuteParam( String mechanismCode, Map<String, Object> executeParam, OperationUnit operationUnit) throws DWBusinessException;

    Object postReadMechanismExecuteParam( String mechanismCode) throws DWBusinessException;

    Object postReadMechanismExecuteParam( String mechanismCode, OperationUnit operationUnit) throws DWBusinessException;



    /**
     * Copies execute parameters of one mechanism from a source OperationUnit to a target one,
     * limited to the given keys.
     */
    Object postCopyMechanismExecuteParam(String mechanismCode, OperationUnit sourceOperationUnit, OperationUnit targetOperationUnit, List<String> keys) throws DWBusinessException;

    /**
     * copyType is a free String, so the accepted values are not constrained by the signature.
     */
    Object postCopyMechanismParam(String copyType, List<String> mechanismCodes, OperationUnit operationUnit, String tenantId, String userId) throws DWBusinessException;

    /**
     * The time interval code list has overloads without and with a language; the detail lookup
     * takes a single code.
     */
    Object postTimeIntervalCode() throws DWBusinessException;

    Object postTimeIntervalCode(String language) throws DWBusinessException;

    Object getTimeIntervalDetailByCode(String timeIntervalCode) throws DWBusinessException;


    /**
     * The mechanism table parameters are looked up by mechanismCode, language and appCode. The
     * variable version adds tenantId and param.
     */
    Object getMechanismExecuteTableParam( String mechanismCode, String language, String appCode) throws DWBusinessException;
    Object getVariableTableParam( String variableCode, String language, String appCode, String tenantId, String param) throws DWBusinessException;

    /**
     * There are four overloads: a single String code or a List of codes, each with or without a
     * Boolean aiManagement. Calling postQueryMechanismByCode(null, unit) does not compile, because
     * a null literal fits both the String and the List overload.
     */
    Object postQueryMechanismByCode( String systemCode, OperationUnit operationUnit) throws DWBusinessException;
    Object postQueryMechanismByCode( String appCode, OperationUnit operationUnit, Boolean aiManagement) throws DWBusinessException;

    Object postQueryMechanismByCode( List<String> codes, OperationUnit operationUnit) throws DWBusinessException;
    Object postQueryMechanismByCode( List<String> codes, OperationUnit operationUnit, Boolean aiManagement) throws DWBusinessException;

    /**
     * Queries by tenantId with an OperationUnit; unlike postQueryMechanismByCode it has no list or
     * aiManagement variant.
     */
    Object postQueryTenantMechanismByCode( String tenantId, OperationUnit operationUnit) throws DWBusinessException;

    /**
     * getVariableCode and getMonitorRuleCode both map one code to a typed list of codes.
     */
    List<String> getVariableCode(String code) throws DWBusinessException;

    List<String> getMonitorRuleCode(String code) throws DWBusinessException;



    /**
     * Returns a String-to-String map for the given paradigm codes. postParadigmNameAndCode returns
     * Paradigm objects for the same kind of input.
     */
    Map<String, String> postParadigmCode(List<String> codes) throws DWBusinessException;


    // 数据排序
    List<Paradigm> postParadigmNameAndCode(List<String> codes) throws DWBusinessException;




    Object getMechanismTenantParadigm(String tenantId, String appCode) throws DWBusinessException;

    /**
     * Writes a tenant's paradigm selection as a list of principle codes;
     * getMechanismTenantParadigm reads by tenantId and appCode.
     */
    Object postMechanismTenantParadigm(String tenantId, String param, List<String> principleCodes) throws DWBusinessException;


    /**
     * Both sort reads take only a tenantId; the second also covers paradigms.
     */
    Object getMechanismSort(String tenantId) throws DWBusinessException;

    Object getMechanismAndParadigmSort(String tenantId) throws DWBusinessException;

    /**
     * The update overloads differ only by a trailing userId; postClearTenantMechanism takes a
     * tenant and an OperationUnit but no mechanism code.
     */
    Object postUpdateTenantMechanism(String tenantId, String mechanismCode, List<Principle> params, OperationUnit operationUnit) throws DWBusinessException;

    Object postUpdateTenantMechanism(String tenantId, String mechanismCode, List<Principle> params, OperationUnit operationUnit, String userId) throws DWBusinessException;
    Object postClearTenantMechanism(String tenantId, OperationUnit operationUnit) throws DWBusinessException;

    /**
     * Logic is saved as a whole MechanismLogic, while the read and delete methods both take only a
     * mechanismCode; the delete method carries a get prefix.
     */
    Object postSaveMechanismLogic(MechanismLogic mechanismLogic) throws DWBusinessException;

    Object getMechanismLogic(String mechanismCode) throws DWBusinessException;

    Object getDeleteMechanismLogic(String mechanismCode) throws DWBusinessException;
    Object getHasGroundEnd() throws DWBusinessException;

    /**
     * Builds a graph for a tenant and carries AllowAnonymous, as does postMechanismPluginsMerge,
     * which also takes only a tenantId.
     */
    @AllowAnonymous
    Object getBuildGraph(String tenantId) throws DWBusinessException;


    @AllowAnonymous
    Object postMechanismPluginsMerge(String tenantId);

    /**
     * Takes a raw Map, so key and value types are not checked at compile time.
     */
    Object postMechanismApplyRecord(Map query) throws Exception;
    @AllowAnonymous
    Object postMechanismExecuteParamsUpdate(String language);



    @AllowAnonymous
    Object getPwdCustomizeVariable( String variableCode, String language) throws DWBusinessException;

    /**
     * Takes a list of trigger variables and a tenantId, and declares no checked exception.
     */
    Object postQuerySmartDataVariable(List<String> triggerVariables, String tenantId);

    /**
     * Returns a typed list of ActivityWidget built from an AdvancedUserDefinitionWidget for one
     * tenant.
     */
    List<ActivityWidget> postGeneratePreActivities( AdvancedUserDefinitionWidget widget, String tenantId) throws DWBusinessException;
    /**
     * Copies the given mechanisms' tenant information from sourceTenantId to targetTenantId.
     */
    Object postCopyTenantMechanismInfo(List<String> mechanismCodes, String sourceTenantId, String targetTenantId) throws DWBusinessException;
    /**
     * Takes a param String, an OperationUnit and a Boolean aiManagement, the same shape as the
     * appCode form of postQueryMechanismByCode, but declares the broad Exception.
     */
    Object postParadigmAndMechanismByApp( String param, OperationUnit operationUnit, Boolean aiManagement) throws Exception;
}
