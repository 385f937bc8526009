/*
 * Lombok generates a builder, both constructors, accessors, equals, hashCode and toString; unlike
 * the other events here, this class has no superclass and no event type.
 */
package com.drarenor.athena.atmc.common.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqTaskMessageDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 从MQ消息解析出Task信息转成内部的Event事件
 * */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PtmTaskEvent {
    private AuthoredUser authoredUser;
    private PtmMqOperation operation;
    private PtmMqTaskMessageDTO.Task task;
}
