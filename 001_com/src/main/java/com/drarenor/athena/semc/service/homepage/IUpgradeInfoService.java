/*
 * Declares upgrade-notice operations: fetching current reminders, dismissing important and regular
 * upgrade reminders separately, reading one upgrade's detail by id, and listing upgrades. The
 * dismissals return nothing, so callers get no confirmation.
 */
package com.drarenor.athena.semc.service.homepage;

import com.drarenor.athena.semc.dto.homepage.UpgradeInfoReminderDTO;
import com.drarenor.athena.semc.vo.homepage.UpgradeInfoDetailResp;
import com.drarenor.athena.semc.vo.homepage.UpgradeInfoResp;

import java.util.List;

public interface IUpgradeInfoService {
    //获取最新提醒更新列表
    List<UpgradeInfoReminderDTO> getReminder();
    //不再提醒重要升级
    void closeImptReminder();
    //不再提醒常规升级
    void closeUpgradeReminder();
    //根据更新事件查询单条更新详情
    UpgradeInfoDetailResp queryUpgradeDetail(String upgradeId);
    //查询更新列表展示
    List<UpgradeInfoResp> queryUpgradeInfoList();
}
