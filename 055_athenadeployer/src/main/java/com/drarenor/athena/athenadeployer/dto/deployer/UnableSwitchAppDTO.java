/*
 * Chained-setter bean that sorts application codes into lists by state and maps each application
 * to a DeployLog.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import com.drarenor.athena.athenadeployer.domain.DeployLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class UnableSwitchAppDTO {
    /**
     * Starts as an empty list, as unablePublishApp does, while switchingApp, publishingApp,
     * notNewPublishApp and the map stay null until set.
     */
    private List<String> switchApp = new ArrayList<>();
    private HashMap<String,DeployLog> applicationMapDeployLog;
    private List<String> switchingApp;
    private List<String> publishingApp;
    private List<String> notNewPublishApp;
    private List<Object> unablePublishApp = new ArrayList<>();
}
