/*
 * Declares the EOC matching contract: match derives the EOC levels a monitor rule applies to, and
 * processEocMatchIns pairs those levels with existing trigger instances, returning one
 * TriggerRepDto per level.
 */
package com.drarenor.athena.cdme.service.facade.eoc;

import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.TriggerRepDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;

import java.util.List;

public interface IMatchFacadeService {

    /**
     * 匹配EOC
     */
    List<EocDto> match(MonitorRuleModel monitorRule);

    /**
     * EOC Match
     * @param insModels triggerIns List
     * @return 根据Match不同层级返回
     */
    List<TriggerRepDto> processEocMatchIns(List<EocDto> newEocs, List<MonitorTriggerInsModel> insModels, MonitorRuleModel ruleModel);
}
