/*
 * Builds ops views from rule data. The summary reuses RuleVoConverter, and the detail view adds
 * trigger, trigger-instance and record data on top of the rule, each part only when present.
 */
package com.drarenor.athena.cdme.provider.converter;

import com.drarenor.athena.cdme.pojo.dto.RuleOpsDto;
import com.drarenor.athena.cdme.pojo.vo.MonitorOpsDetailVo;
import com.drarenor.athena.cdme.pojo.vo.MonitorOpsRuleVo;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

public final class MonitorOpsVoConverter {

    private MonitorOpsVoConverter() {
    }

    public static MonitorOpsRuleVo convertModelToOpsSummaryVo(MonitorRuleModel monitorRule) {
        // Uses the same mapping as the rule part of the detail view, so the two views agree.
        return RuleVoConverter.convertModelToVo(monitorRule);
    }

    /**
     * 增量存在时上次侦测时间取增量的, 否则取触发器的
     */
    public static MonitorOpsDetailVo convertOpsDetailVoByDto(RuleOpsDto dto) {
        MonitorOpsDetailVo vo = new MonitorOpsDetailVo();
        vo.setRule(RuleVoConverter.convertModelToVo(dto.getRuleModel()));
        if (null != dto.getTriggerModel()) {
            vo.setTriggerParam(dto.getTriggerModel().getTriggerParam());
            vo.setLastMonitorTime(dto.getTriggerModel().getLastMonitorTime());
        }
        // This block runs after the trigger block, so when an instance exists its last time
        // replaces the trigger's, even if the instance's time is null.
        if (null != dto.getIns()) {
            vo.setInsEocCompanyId(dto.getIns().getEocCompanyId());
            vo.setInsEocSiteId(dto.getIns().getEocSiteId());
            vo.setLastMonitorTime(dto.getIns().getLastMonitorTime());
        }
        if (null != dto.getRecordModel()) {
            // The record's update time, not its creation time, is shown as the latest record time.
            vo.setLastRecordTime(dto.getRecordModel().getUpdateTime());
        }
        return vo;
    }
}
