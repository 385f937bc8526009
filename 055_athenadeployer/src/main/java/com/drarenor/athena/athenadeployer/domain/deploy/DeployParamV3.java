/*
 * Input to a deployment run: the applications to publish, the target tenant users, env and env
 * service id, the current user and the compiled data as JSON. syncEsp, switchEspAction and
 * publishMode are optional switches, and the Boolean ones may be null as well as true or false.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import java.util.ArrayList;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployParamV3 {
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList.
     */
    private ArrayList<ApplicationData> applicationDataList;
    private List<TenantUser> tenantUsers;
    private String env;
    private AthenaUser currentUser;
    private JSONObject compileData;
    private String id;
    private String envServiceId;
    private Boolean syncEsp;
    private String publishMode;
    private Boolean switchEspAction;
}
