/*
 * Holds the message id and send time returned after an instant message is sent; Lombok generates
 * accessors.
 */
package com.drarenor.athena.ania.entity.im;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

@Data
public class ImSendMsgResult implements Serializable {

    @ApiModelProperty("消息Id")
    private Long msgId;

    @ApiModelProperty("消息发送时间")
    private Long msgSendTime;

}
