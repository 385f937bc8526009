/*
 * MyBatis-Plus mapper for EchoCharging rows. It adds two statements keyed by tenant and user that
 * also receive a charging type and a modification time.
 */
package com.drarenor.athena.agiledataecho.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.agiledataecho.domain.EchoCharging;

import java.time.LocalDateTime;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface EchoChargingMapper extends BaseMapper<EchoCharging> {
    /**
     * The bound names differ from the Java names: the notice argument binds as chargingType and
     * endDate as modifyDate.
     */
    int updateChargingRemain(@Param("tenantId") String tenantId, @Param("userId") String userId,
                             @Param("chargingType") String chargingFinishNotice, @Param("modifyDate") LocalDateTime endDate);

    /**
     * packetSize is bound under the name chargingRemain.
     */
    int reductionChargingRemain(@Param("tenantId") String tenantId, @Param("userId") String userId,
                                       @Param("chargingRemain") Integer packetSize, @Param("chargingType")String chargingFinishNotice,
                                       @Param("modifyDate") LocalDateTime endDate);
}
