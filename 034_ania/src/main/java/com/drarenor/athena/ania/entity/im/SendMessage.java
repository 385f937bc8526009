/*
 * Carries one outgoing instant message: sender and receiver accounts, internal employee ids and
 * tenant ids, the message kind, body, extension data and target environment. Lombok @Data supplies
 * getters, setters, equals, hashCode and toString.
 */
package com.drarenor.athena.ania.entity.im;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

@Data
public class SendMessage implements Serializable {

    @ApiModelProperty("发送者云信Im的账号")
    private String from;

    @ApiModelProperty("接收送者云信Im的账号或者群ID")
    private String to;

    @ApiModelProperty("发送者内部的员工ID")
    private String fromEocId;

    @ApiModelProperty("发送者租户id")
    private Long fromTenantId;

    @ApiModelProperty("接收者租户id")
    private Long toTenantId;

    @ApiModelProperty("接收者内部的员工ID")
    private String toEocId;

    /**
     * Has no annotation, so no API description is generated for it, unlike the other fields.
     */
    private Integer type;

    @ApiModelProperty("消息类型 0:p2p 1:群消息")
    private Integer ope;

    @ApiModelProperty("消息内容")
    private String body;

    @ApiModelProperty("扩展字段")
    private String ext;

    @ApiModelProperty("消息需要抄送到的环境的名称 IM系统未添加")
    private String env;

}
