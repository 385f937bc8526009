/*
 * Declares a single AllowAnonymous operation that removes monitor rule configuration described by
 * a MonitorRuleConfigRemoveDto and returns Object.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.service.model.MonitorRuleConfigRemoveDto;

public interface IManageMonitorRuleConfigService extends DWService {
    @AllowAnonymous
    Object postRemoveMonitorRuleConfig(MonitorRuleConfigRemoveDto query) throws Exception;
}
