/*
 * Turns a check-valid condition config into front-end hook functions, and packs the first
 * strategy's limit conditions into hook parameters. accept claims configs whose meta field type
 * matches the CHECK_VALID code. parse reads the first hook operation type from the parameters and
 * picks which function and hook to register against the table layout. It attaches the parameters
 * map as it is. buildParameters adds the limit data under hookLimitData.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers.hooks;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.mechanism.convert.HookDynamicFunction;
import com.drarenor.athena.datamap.mechanism.convert.HooksInfo;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.datamap.utils.DataMapUtils;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.mechanism.bo.LimitAbilityBo;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.common.MechanismEnum;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.widgets.choose.SingleStrategyWidget;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;
import com.drarenor.athena.mechanism.widgets.plan.LimitTaskActionPlan;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * @Description: 校验提示
 */
@Service
public class CheckValidParser implements HooksParser {

    @Override
    public boolean accept(MechanismConditionConfig config) {
        // Case-insensitive match; a null meta field type gives false, because equalsIgnoreCase is
        // called on the enum code, not on the config value.
        return MechanismEnum.ComponentType.CHECK_VALID.getCode().equalsIgnoreCase(config.getMetaFieldType());
    }

    @Override
    public HooksInfo parse(MechanismConditionConfig config, BindingContext context, PageView pageView,Map<String, Object> parameters)
            throws DWBusinessException {
        // Every hook registered below is bound to the table layout, not to a selector layout.
        String selectorLayoutId = DataMapUtils.getTableLayoutId(pageView);
        HooksInfo hooksInfo = new HooksInfo();
        // The operation types are serialized and reparsed so a list or array value becomes a
        // JSONArray. Only its first entry decides the hook; for example, ["click","open"]
        // registers clickAssignment only.
        JSONArray jsonArray = JSONArray.parseArray(JSON.toJSONString(parameters.get("hookOperationTypes")));
        String operationType = jsonArray.getString(0);
        // "open" and "modify" register the same hookValidTip function on gridReadyHook. An
        // operation type matching none of the three leaves the returned HooksInfo without dynamic
        // functions set.
        if ("open".equalsIgnoreCase(operationType)) {
            hooksInfo.setDynamicFunctions(Sets.newHashSet(new HookDynamicFunction().setFunctionName("hookValidTip")
                    .setHookName("gridReadyHook").setParameter(parameters).setSourceId(selectorLayoutId)));
        } else if ("click".equalsIgnoreCase(operationType)) {
            hooksInfo.setDynamicFunctions(Sets.newHashSet(new HookDynamicFunction().setFunctionName("clickAssignment")
                    .setHookName("beforeSubmitHook").setParameter(parameters).setSourceId(selectorLayoutId)));
        } else if ("modify".equalsIgnoreCase(operationType)) {
            hooksInfo.setDynamicFunctions(Sets.newHashSet(new HookDynamicFunction().setFunctionName("hookValidTip")
                    .setHookName("gridReadyHook").setParameter(parameters).setSourceId(selectorLayoutId)));
        }
        return hooksInfo;
    }

    @Override
    public Map<String, Object> buildParameters(MechanismAbility ability, Map<String, Object> parameters) {

        // Needs a LimitAbilityBo with at least one strategy, since get(0) throws on an empty list.
        // Only the first strategy's positive target is read.
        LimitAbilityBo bo = (LimitAbilityBo) ability;
        SingleStrategyWidget singleStrategyWidget = bo.getStrategies().get(0);
        LimitTaskActionPlan positiveTarget = singleStrategyWidget.getPositiveTarget();

        Map<String, Object> fields = new HashMap<>();
        List<Map<String, Object>> conditions = new ArrayList<>();

        // The limit type of the first condition stands for all of them, so this step also needs at
        // least one condition.
        fields.put("type",positiveTarget.getConditions().get(0).getLimitType());
        positiveTarget.getConditions().stream().forEach(v -> {
            Map<String, Object> condition = new HashMap<>();
            MechanismVariable left = v.getLeft();
            condition.put("data_type",left.getData_type());
            condition.put("data_name",left.getData_name());
            // Without a right operand, only the field and the tip are sent. With one, a missing
            // from or to bound is written as null; for example, a right side with only to=100
            // gives toValue 100 and fromValue null.
            if(null!=v.getRight()){
                condition.put("opType",v.getOpType());
                condition.put("toValue",v.getRight().getTo()==null?null:v.getRight().getTo().getValue());
                condition.put("fromValue",v.getRight().getFrom()==null?null:v.getRight().getFrom().getValue());
            }
            condition.put("limitTip",v.getLimitTip());
            conditions.add(condition);
        });
        fields.put("conditions",conditions);

        // The caller's map is changed in place and returned, so any earlier hookLimitData entry is
        // replaced.
        parameters.put("hookLimitData",fields);
        return parameters;
    }
}
