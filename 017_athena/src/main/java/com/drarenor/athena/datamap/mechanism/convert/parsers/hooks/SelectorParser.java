/*
 * Registers the selector's data-loading hooks. accept claims configs whose meta field type is the
 * SELECTOR code or null, so configs with no type fall to this parser. parse finds the selector
 * layout from the field name that ConditionParser stores in the binding context. It binds two
 * functions there, one on view init and one on value change, and both share one parameter map.
 * buildParameters adds nothing.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers.hooks;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.mechanism.convert.HookDynamicFunction;
import com.drarenor.athena.datamap.mechanism.convert.HooksInfo;
import com.drarenor.athena.datamap.mechanism.convert.JSFunctions;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.datamap.utils.DataMapUtils;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.common.MechanismEnum;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 选择器
 */
@Service
public class SelectorParser implements HooksParser {

    @Autowired
    JSFunctions jsFunctions;

    @Override
    public boolean accept(MechanismConditionConfig config) {
        return MechanismEnum.ComponentType.SELECTOR.getCode().equalsIgnoreCase(config.getMetaFieldType()) || config.getMetaFieldType() == null;
    }

    @Override
    public HooksInfo parse(MechanismConditionConfig config, BindingContext context, PageView pageView,Map<String, Object> parameters)
            throws DWBusinessException {

        // Requires hookSelectorInitDataFieldParam in the context's mechanism variables, which
        // ConditionParser.parse puts there before it calls a hooks parser. Without it, toString on
        // null throws.
        String selectorLayoutId = DataMapUtils.getSelectorLayoutId(pageView, context.getMechanismVariables().get("hookSelectorInitDataFieldParam").toString());

        // ConditionParser passes null here, so a null or empty map is swapped for a fresh one, and
        // both functions below receive that same instance.
        if (CollectionUtils.isEmpty(parameters)) {
            parameters = new HashMap<>();
        }
        HooksInfo hooksInfo = new HooksInfo().setDynamicFunctions(Sets.newHashSet(
                            new HookDynamicFunction()
                                .setFunctionName("hookSelectorInitData")
                                .setHookName("afterViewInitHook")
                                .setParameter(parameters)
                                .setSourceId(selectorLayoutId),
                            new HookDynamicFunction()
                                .setFunctionName("hookSelectorSingleInitData")
                                .setHookName("valueChangesHook")
                                .setParameter(parameters)
                                .setSourceId(selectorLayoutId)
                        ));
        return hooksInfo;
    }

    @Override
    public Map<String, Object> buildParameters(MechanismAbility ability, Map<String, Object> parameters) {
        // Selector hooks need no extra entries, so the map comes back unchanged, null included.
        return parameters;
    }
}
