package com.drarenor.athena.atmc.common.bizrecord;

import com.drarenor.athena.atmc.common.bizrecord.domain.BizManageStrategyDomain;

/**
 * 业务账本策略
 */
public interface BizManageStrategy {

    /**
     * 支持的账本记录
     * @return
     */
    String getSupportStrategy();

    /**
     * 获取业务id
     * @param bizManageStrategyDomain
     * @return
     */
    String getBizId(BizManageStrategyDomain bizManageStrategyDomain);

    /**
     * 需要自己记账
     * @param bizManageStrategyDomain
     * @return
     */
    boolean needManage(BizManageStrategyDomain bizManageStrategyDomain);

}
