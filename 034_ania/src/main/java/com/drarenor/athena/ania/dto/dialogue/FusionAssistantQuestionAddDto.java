/*
 * Request body that adds a guiding question to an assistant; check() trims an over-long question
 * in place.
 */
package com.drarenor.athena.ania.dto.dialogue;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @Description: 添加引导问询信息消息体
 **/
@Data
public class FusionAssistantQuestionAddDto {

    @NotBlank(message = "assistantId不能为空")
    private String assistantId;
    @NotBlank(message = "question不能为空")
    private String question;
    @NotNull(message = "assistantType不能为空")
    private Integer assistantType;

    public void check() {
        // 问题超过150个字符时截断
        if (this.question.length() > 150) {
            // A 200-character question keeps its first 150 UTF-16 units.
            this.question = this.question.substring(0, 150);
        }
    }
}
