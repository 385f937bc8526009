/*
 * Defines a status and publish time for publishable records, plus static helpers that build a sort
 * key. Newer records get smaller keys, so ascending order lists newest first.
 */
package com.drarenor.athena.mongodb.domain;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.TemporalAccessorUtil;

import com.drarenor.athena.constants.enums.assembly.OnlineState;
import com.drarenor.athena.dao.mongodao.assembly.PublishableContext;

import java.time.LocalDateTime;
import java.util.Date;

/**
 * 可发布接口
 */
public interface PublishAble {
    String getStatus();

    void setStatus(String status);

    void setPublishTime(Date publishTime);

    Date getPublishTime();

    static long calShowSort(LocalDateTime createTime, String status){
        // A null time counts as 0 seconds, giving the largest key, so the record sorts last.
        long createSeconds = createTime != null ? TemporalAccessorUtil.toInstant(createTime).getEpochSecond() : 0L;
        return calShowSort(status,createSeconds);
    }

    static long calShowSort(Date createTime, String status){
        long createSeconds = createTime != null ? DateUtil.toInstant(createTime).getEpochSecond() : 0L;
        return calShowSort(status,createSeconds);
    }

    /**
     * With 1000 seconds and an online status at design time, the value doubles to 2000, giving
     * Long.MAX_VALUE-2000, which sorts ahead of an offline record created at the same moment.
     */
    static long calShowSort(String status, long createSeconds){
        boolean isDesignTime = !PublishableContext.isRuntimeReq();
        //设计期时，上线（已发布）数据比其他数据更加靠前，添加2倍权重
        if(isDesignTime && OnlineState.isOnline(status)){
            createSeconds=createSeconds*2;
        }
        return Long.MAX_VALUE-createSeconds;
    }
}
