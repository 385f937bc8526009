/*
 * Chained-setter request of deploy log id, application, type, a status string and raw JSONObject
 * log entries. finishStatus is primitive and defaults to false.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ChangeDataPublishStatusReqDto {
    private String type;
    private boolean finishStatus;
    private String deployLogId;
    private String application;
    private String status;
    private List<JSONObject> logs;
}
