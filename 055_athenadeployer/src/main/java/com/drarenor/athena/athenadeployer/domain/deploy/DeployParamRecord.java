/*
 * Stores deploy parameters for one application, env and compile data code, with an id, type and
 * status. value holds arbitrary JSON, and content lists template publish info.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.dto.deployer.AdTemplatePublishInfoDto;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployParamRecord {
    private String id;
    private String type;
    private String compileDataCode;
    private String env;
    private JSONObject value;
    private List<AdTemplatePublishInfoDto> content;
    private String application;
    private String status;
}
