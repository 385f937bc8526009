/*
 * Contract for parsers that turn a mechanism ability's judgment conditions into page hooks: accept
 * selects by condition type, and parse adds its results into the given HooksInfo.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers.judgeBasis;

import com.drarenor.athena.datamap.mechanism.convert.HooksInfo;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.mechanism.common.MechanismAbility;

/**
 * @Description: 处理pageView判定条件
 */
public interface JudgeBasisParser {

    boolean accept(String type);

    void parse(MechanismAbility ability, PageView pageView, BindingContext context, HooksInfo hooksInfoAll);
}
