package com.drarenor.athena.atmc.dao.ptm;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.debug.repair.RepairBaInfoReq;
import com.drarenor.athena.atmc.debug.repair.RepairBkInfoDto;
import com.drarenor.athena.atmc.debug.repair.RepairCardDto;
import com.drarenor.athena.atmc.debug.repair.RepairCardInfo;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * [泛工作项待办]数据修复业务mapper
 *
 */
@Component
public interface PtmBacklogBusinessMapper extends BaseMapper<PtmBacklog> {
    /**
     * [泛工作待办]查询数据唯一码获取对应Backlog数据
     *
     * @param repairBaInfoReq
     */
    List<RepairBkInfoDto> queryRepairBacklogInfo(RepairBaInfoReq repairBaInfoReq);

    /**
     * [泛工作待办]查询数据唯一码获取对应Backlog数据
     *
     * @param repairCardDto:卡片数据
     */
    List<RepairCardInfo> queryRepairBacklogInfoNew(RepairCardDto repairCardDto);
}
