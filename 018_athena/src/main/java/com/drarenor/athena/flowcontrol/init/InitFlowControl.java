/*
 * Spring configuration that builds and starts a flow controller of the configured type (default
 * "1") at startup, but only when flowControl.enable is true.
 */
package com.drarenor.athena.flowcontrol.init;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class InitFlowControl {
    @Value("${flowControl.type:1}")
    private String type;

    @Value("${flowControl.enable:false}")
    private boolean flowControlEnable;

    @Bean(name = "initFlowControl")
    public String init() {
        // The bean's value is just a status string; when disabled, no flow controller is ever
        // created.
        if (!flowControlEnable) {
            return "FlowController Is Disabled,No Need to Initial Flow Config Info";
        }
        FlowControlFactory.createFlowControl(this.type).start();
        return "init flow limit success";
    }
}
