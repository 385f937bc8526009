/*
 * A BaseCommand whose constructor chooses the command kind. The no-argument form sets SEND_MSG.
 * Both two-argument forms set START_TEMPLATE and store the value with either an intent type or an
 * AssistantScene, leaving the other null.
 */
package com.drarenor.athena.ania.dto.chatgpt.command;

import com.drarenor.athena.ania.common.enums.CommandEnum;
import com.drarenor.athena.ania.common.enums.IntentTypeEnum;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@Data
@EqualsAndHashCode(callSuper = false)
public class TemplateCommand extends BaseCommand {

    private IntentTypeEnum intentType;

    private String value;

    private AssistantScene assistantScene;

    public TemplateCommand() {
        super.setCommand(CommandEnum.SEND_MSG);
    }

    public TemplateCommand(IntentTypeEnum intentType, String value) {
        super.setCommand(CommandEnum.START_TEMPLATE);
        this.intentType = intentType;
        this.value = value;
    }

    public TemplateCommand(AssistantScene assistantScene, String value) {
        super.setCommand(CommandEnum.START_TEMPLATE);
        this.assistantScene = assistantScene;
        this.value = value;
    }

}
