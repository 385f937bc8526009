/*
 * Query result holding a tenant's message receive ways as two lists of MsgReceiveWayDTO, the
 * selectable ones and the selected ones, with an id and a version.
 */
package com.drarenor.athena.atmc.im.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Lombok supplies the accessors, a builder and both constructors; the no-argument constructor
 * leaves every field null, lists included.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MsgReceiveWayQryRetDTO {

    /**
     * id
     */
    private Long id;

    /**
     * 租户
     */
    private String tenantId;

    /**
     * 版本
     */
    private Integer version;

    /**
     * 可选消息接收方式
     */
    private List<MsgReceiveWayDTO> selectable;

    /**
     * 已选消息接收方式
     */
    private List<MsgReceiveWayDTO> selected;

}
