package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.debug.repair.RepairBaInfoReq;
import com.drarenor.athena.atmc.debug.repair.RepairBkInfoDto;
import com.drarenor.athena.atmc.debug.repair.RepairCardDto;
import com.drarenor.athena.atmc.debug.repair.RepairCardInfo;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 数据修复,根据流程实例id或者连线id查询workitem，debugger和backlog信息的数据库操作
 */
@Component
public interface BpmActWorkitemBusinessMapper extends BaseMapper<BpmActivityWorkitem> {
    /**
     * 根据流程实例id或者连线id查询workitem，debugger信息列表
     *
     *
     * @param repairBaInfoReq
     * @return
     */
    List<RepairBkInfoDto> queryCardInfoWithActivityCode(RepairBaInfoReq repairBaInfoReq);

    /**
     * 根据流程实例id或者连线id查询workitem，debugger信息列表
     *
     * @param repairCardDto
     * @return
     */
    List<RepairCardInfo> queryCardInfoWithActivityCodeNew(RepairCardDto repairCardDto);
}
