/*
 * Records that an activity's email send is handled by writing a CommonBizRecord with a new
 * Snowflake id, the tenant, the activity id as business id and this strategy's enum name as type.
 * The registry finds this bean under that same name.
 */
package com.drarenor.athena.atmc.common.bizrecord;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.bizrecord.domain.BizManageStrategyDomain;
import com.drarenor.athena.atmc.common.bizrecord.domain.BizManageStrategyEnum;
import com.drarenor.athena.atmc.common.bizrecord.domain.EmailSendManageByActivityStrategyDomain;
import com.drarenor.athena.atmc.common.dao.CommonBizRecordMapper;
import com.drarenor.athena.atmc.common.domain.CommonBizRecord;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 通过activityId管理业务账本
 */
@Service
public class EmailSendManageByActivityStrategy implements BizManageStrategy {

    @Autowired
    private CommonBizRecordMapper commonBizRecordMapper;

    @Override
    public String getSupportStrategy() {
        // The enum constant name is both the registry key and the stored bizType.
        return BizManageStrategyEnum.EMAIL_SEND_MANAGE_BY_ACTIVITY.name();
    }

    @Override
    public String getBizId(BizManageStrategyDomain bizManageStrategyDomain) {
        // Casts without a check, so any other domain type throws ClassCastException.
        return String.valueOf(((EmailSendManageByActivityStrategyDomain) bizManageStrategyDomain).getActivityId());
    }

    /**
     * MANDATORY propagation throws when no transaction is active, so callers must already be in
     * one; rollbackFor makes checked exceptions roll back too.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    public boolean needManage(BizManageStrategyDomain bizManageStrategyDomain) {
        CommonBizRecord emailSendRecord = CommonBizRecord.builder()
                .id(SnowflakeIdWorker.getInstance().newId())
                .tenantId(bizManageStrategyDomain.getTenantId())
                .bizId(getBizId(bizManageStrategyDomain))
                .bizType(getSupportStrategy()).build();
        Integer result = commonBizRecordMapper.insertOrUpdate(emailSendRecord);
        // Only an affected-row count of exactly 1 yields true; any other count yields false.
        return 1 == result;
    }
}
