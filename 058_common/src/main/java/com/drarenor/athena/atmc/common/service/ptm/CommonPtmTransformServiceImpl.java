package com.drarenor.athena.atmc.common.service.ptm;

import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.enums.WorkitemCreateType;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * CommonPtmTransformService中PTM消息同步用到的部分：本地任务卡、项目卡与事项创建方式对应的签核状态
 */
@Service
public class CommonPtmTransformServiceImpl {

    private static final Map<WorkitemCreateType, String> APPROVAL_STATES = Map.of(WorkitemCreateType.REASSIGN, "reassign",
            WorkitemCreateType.ADDTASK, "add-task", WorkitemCreateType.REEXECUTE, "reexecute", WorkitemCreateType.REAPPROVAL, "reapproval",
            WorkitemCreateType.HANDOVER, "handover", WorkitemCreateType.RECALL, "recall");

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    public PtmBacklog getBacklogForCard(Long backlogId) {
        return ptmBacklogMapper.selectById(backlogId);
    }

    public PtmProjectCard getProjectInfo(Long projectCardId) {
        return ptmProjectCardMapper.selectById(projectCardId);
    }

    /**
     * 事项创建方式对应的签核状态，一般创建(NORMAL)与未知的为null
     */
    public String getApprovalState(Integer createType) {
        return APPROVAL_STATES.entrySet().stream().filter(state -> state.getKey().getValue().equals(createType))
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }
}
