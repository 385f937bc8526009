/*
 * Contract for parsers that turn one mechanism condition config into front-end hook functions.
 * accept tells whether an implementation handles a config, and parse builds the HooksInfo for it.
 * buildParameters lets an implementation add its own entries to a parameter map and return that
 * map.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers.hooks;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.mechanism.convert.HooksInfo;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;

import java.util.Map;

/**
 * @Description: 处理挂钩
 */
public interface HooksParser {

    boolean accept(MechanismConditionConfig config);

    HooksInfo parse(MechanismConditionConfig config, BindingContext context, PageView pageView,Map<String, Object> parameters)
            throws DWBusinessException;

    Map<String, Object> buildParameters(MechanismAbility ability, Map<String, Object> parameters);
}
