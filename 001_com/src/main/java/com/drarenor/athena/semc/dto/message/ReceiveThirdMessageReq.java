/*
 * Carries one batch of third-party messages for an application. When a validator checks it, both
 * codes must be non-blank and messageList must hold 1 to 2000 entries.
 */
package com.drarenor.athena.semc.dto.message;

import com.drarenor.athena.semc.entity.message.ThirdMessageInfo;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok supplies builder, accessors, equals/hashCode and both constructors; the no-arg one lets
 * deserializers fill fields through setters.
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReceiveThirdMessageReq implements Serializable {
    /**
     * Fixed serial version keeps serialized forms compatible across recompiles.
     */
    private static final long serialVersionUID = -2377099628914986203L;

    /**
     * 租戶代碼
     */
    @NotBlank(message = "the appid can not be null")
    private String appId;

    /**
     * 第三方系統代碼
     */
    @NotBlank(message = "the appCode can not be null")
    private String appCode;

    /**
     * 消息信息列表
     */
    @NotEmpty(message = "the messageList can not be empty")
    @Size(max = 2000, message = "the length of messageList can not over 2000")
    private List<ThirdMessageInfo> messageList;
}
