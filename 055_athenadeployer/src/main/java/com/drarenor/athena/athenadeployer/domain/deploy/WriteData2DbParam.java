/*
 * Inputs for writing one application's compiled data: compile, current and deploy versions, the
 * current user, compiled data JSON, target tenant users, app token and page designs. The three
 * version strings are kept separately, so each can differ.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import java.util.List;
import com.alibaba.fastjson.JSONObject;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class WriteData2DbParam {
    private String application;
    private String compileVersion;
    private String currentVersion;
    private String deployVersion;
    private AthenaUser currentUser;
    private JSONObject compiledData;
    private List<TenantUser> tenantUsers;
    private String appToken;
    private List<JSONObject> pageDesignList;
}
