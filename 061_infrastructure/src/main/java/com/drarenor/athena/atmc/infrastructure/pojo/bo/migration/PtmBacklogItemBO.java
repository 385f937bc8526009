package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * PtmBacklogItemBO
 */
@Data
public class PtmBacklogItemBO {
    private String workItemId;
    private String projectCardId;
    private String backlogId;
    private String taskDefName;
    private String taskDefCode;
    private String data;
    private String businessUnit;
    private String closedTime;
    private String subState;
    private String type;
    private String taskName;
    private String createTime;
    private String planEndTime;
}
