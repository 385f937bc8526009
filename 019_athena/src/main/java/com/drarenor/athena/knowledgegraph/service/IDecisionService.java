/*
 * Declares operations on decision models and their schemes. It covers lookup by app, by model code
 * or by a batch of codes, and saving models, schemes, scheme names and making-scheme views. It
 * also covers deletion and the use switches. Every method returns Object and declares Exception.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.decisionmodel.DecisionMakingSchemeVO;
import com.drarenor.athena.knowledgegraph.domain.decisionmodel.DecisionModel;
import com.drarenor.athena.knowledgegraph.domain.decisionmodel.DecisionScheme;
import com.drarenor.athena.knowledgegraph.domain.decisionmodel.DecisionSchemeNameVO;

import java.util.List;

public interface IDecisionService extends DWService {

    Object postDecisionSchemesBatchByCodes(List<String> codes) throws Exception;

    Object getDecisionModelsByApp(String appId) throws Exception;

    Object getDecisionSchemesByCode(String decisionModelCode) throws Exception;

    Object getDecisionSchemesByCodeForWeb(String code) throws Exception;

    Object postDecisionModel(DecisionModel query) throws Exception;

    Object postDecisionScheme(DecisionScheme query) throws Exception;

    Object postSetRecommend(DecisionScheme query) throws Exception;

    Object postDecisionSchemeName(DecisionSchemeNameVO query) throws Exception;

    Object postDecisionMakingScheme(DecisionMakingSchemeVO query) throws Exception;

    /**
     * postBanModel and postSwitchAIAssistant share the shape of a code plus a boxed Boolean isUse,
     * so null is also a possible argument.
     */
    Object postBanModel(String modelCode, Boolean isUse) throws Exception;

    Object deleteDecisionScheme(String code) throws Exception;
    Object postSwitchAIAssistant(String code, Boolean isUse) throws Exception;
}
