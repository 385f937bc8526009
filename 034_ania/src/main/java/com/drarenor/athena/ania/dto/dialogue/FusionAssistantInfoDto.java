/*
 * Identifies which assistant a request targets: assistantId is required under bean validation, and
 * auth defaults to true.
 */
package com.drarenor.athena.ania.dto.dialogue;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class FusionAssistantInfoDto {
    private Integer assistantType;
    @NotBlank(message = "assistantId不能为空")
    private String assistantId;
    private String version;
    /**
     * The true default holds for the no-args and both hand-written constructors; the builder and
     * the all-args constructor set auth only from their arguments.
     */
    private Boolean auth = true;

    public FusionAssistantInfoDto(Integer assistantType,String assistantId){
        this.assistantId = assistantId;
        this.assistantType = assistantType;
    }

    public FusionAssistantInfoDto(String assistantId,Boolean auth){
        this.assistantId = assistantId;
        this.auth = auth;
    }

}
