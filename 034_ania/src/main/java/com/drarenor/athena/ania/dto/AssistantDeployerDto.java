/*
 * Carries two deployment flags and an assistant code; @Data adds equals, hashCode and toString,
 * while the hand-written accessors take the place of the ones it would generate.
 */
package com.drarenor.athena.ania.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class AssistantDeployerDto {

    @ApiModelProperty("是否是C娜部署")
    private boolean isCNaDeploy;

    @ApiModelProperty("是否是发版 true为发版 false为切版")
    private boolean isDeploy;

    @ApiModelProperty("助理code")
    private String assistantCode;

    /**
     * Lombok skips any accessor whose name already exists, so these methods are the ones used.
     */
    public boolean isCNaDeploy() {
        return isCNaDeploy;
    }

    public boolean isDeploy() {
        return isDeploy;
    }

    public String getAssistantCode() {
        return assistantCode;
    }

    /**
     * Each setter returns this so calls can chain, as in new
     * AssistantDeployerDto().setDeploy(true).setAssistantCode(code); both flags stay false until
     * set.
     */
    public AssistantDeployerDto setCNaDeploy(boolean CNaDeploy) {
        isCNaDeploy = CNaDeploy;
        return this;
    }

    public AssistantDeployerDto setDeploy(boolean deploy) {
        isDeploy = deploy;
        return this;
    }

    public AssistantDeployerDto setAssistantCode(String assistantCode) {
        this.assistantCode = assistantCode;
        return this;
    }

    public AssistantDeployerDto() {
    }
}
