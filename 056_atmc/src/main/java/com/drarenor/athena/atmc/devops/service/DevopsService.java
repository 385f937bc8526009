/*
 * Declares the operations a devops service must offer: publishing different kinds of messages to a
 * queue, handling a BPM exception message when one arrives, and answering summary and
 * application-list queries for an authenticated user. The interface holds no shared state and
 * imposes no call order of its own.
 */
package com.drarenor.athena.atmc.devops.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.devops.model.DevopsAppItemResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsAppListReuqestDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExceptionMqDTO;
import com.drarenor.athena.atmc.devops.model.DevopsSummaryResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsTaskOperationMqDTO;
import com.drarenor.athena.atmc.devops.model.ErrorInfoWorkItemApiDTO;

import java.util.List;

/**
 * Callers depend only on these signatures. The send methods return nothing, so a caller gets no
 * confirmation of delivery through this contract.
 */
public interface DevopsService {

    /**
     * 向队列发送数据
     */
    void sendProcessMessage(Object message);

    /**
     * 发送提交操作消息
     */
    void sendTaskSubmitOperationMessage(DevopsTaskOperationMqDTO message);

    /**
     * 处理Bpm异常消息
     * @param record 异常消息
     */
    void processBpmExceptionMessage(DevopsExceptionMqDTO record);


    /**
     * 查询系统统计信息
     */
    DevopsSummaryResponseDTO querySummary(AuthoredUser authoredUser);


    /**
     * 查询应用列表
     */
    List<DevopsAppItemResponseDTO> queryAppList(AuthoredUser authoredUser, DevopsAppListReuqestDTO requestDTO);

    /**
     * 将错误信息通过 MQ 发送出去
     * @param message MQ 消息
     */
    void sendApiErrorInfoMq(ErrorInfoWorkItemApiDTO message);

    /**
     * 发送异常消息
     */
    void sendExceptionMessage(DevopsExceptionMqDTO message);
}
