package com.drarenor.athena.atmc.im.entity;

import lombok.Data;

/**
 * MsgReceiveWayDTO
 */
@Data
public class MsgReceiveWayDTO {

}
