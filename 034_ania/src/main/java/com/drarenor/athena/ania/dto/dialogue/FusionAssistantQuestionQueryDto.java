/*
 * Request body naming the assistant whose guiding questions are fetched.
 */
package com.drarenor.athena.ania.dto.dialogue;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * @Description: 获取云助理引导问询消息体
 **/
@Data
public class FusionAssistantQuestionQueryDto {

    @NotBlank(message = "assistantId不能为空")
    private String assistantId;
}
