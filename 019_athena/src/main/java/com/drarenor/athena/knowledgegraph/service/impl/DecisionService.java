/*
 * Reads an application's decision models and lets the current tenant turn a model on or off, or
 * turn its AI assistant on or off. Both switches go through saveForTenant. It finds the model by
 * code, turns a copy owned by another tenant or by none into one owned by the current tenant,
 * clears sourceLevel, applies the change and saves the result into the decisionModel collection.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.decisionmodel.DecisionModel;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * 应用的决策模型(decisionModel)及租户对其的开关；路径 /restful/service/knowledgegraph/decision/...
 */
@Service
public class DecisionService implements DWService {

    private static final String DECISION_MODEL = "decisionModel";

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    DataPickService dataPickService;

    public List<DecisionModel> getDecisionModelsByApp(String appId) throws DWBusinessException {
        // Matches models whose application field equals appId.
        return dataPickService.find(Collections.singletonMap("application", appId), DecisionModel.class, DECISION_MODEL);
    }

    /**
     * 禁用或启用决策模型(租户自己的一份)
     */
    public Object postBanModel(String modelCode, Boolean isUse) throws DWBusinessException {
        // Only the enabled flag changes; the shared saveForTenant steps do the rest.
        return saveForTenant(modelCode, model -> model.setEnabled(isUse));
    }

    /**
     * 开启或关闭决策模型的AI助手(租户自己的一份)
     */
    public Object postSwitchAIAssistant(String code, Boolean isUse) throws DWBusinessException {
        // Only the useAI flag changes; the shared saveForTenant steps do the rest.
        return saveForTenant(code, model -> model.setUseAI(isUse));
    }

    private DecisionModel saveForTenant(String code, Consumer<DecisionModel> change) throws DWBusinessException {
        DecisionModel model = dataPickService.findByCode(code, DecisionModel.class, DECISION_MODEL);
        // An unknown code is an error, not a silent no-op.
        if (model == null) {
            throw new DWBusinessException("decision model not found: " + code);
        }
        String tenantId = AthenaUtils.getTenantId();
        // For a model owned by another tenant or by none, clearing the id makes save insert a new
        // document for this tenant and leaves the shared one untouched. When the model is already
        // this tenant's, save replaces it by its id.
        if (!tenantId.equals(model.getTenantId())) {
            model.setId(null);
            model.setTenantId(tenantId);
        }
        // sourceLevel is cleared on every save, before the change is applied.
        model.setSourceLevel(null);
        change.accept(model);
        // Returns the saved model.
        return mongoTemplate.save(model, DECISION_MODEL);
    }
}
