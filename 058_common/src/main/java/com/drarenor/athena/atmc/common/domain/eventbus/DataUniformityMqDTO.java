package com.drarenor.athena.atmc.common.domain.eventbus;

import lombok.Data;
import net.sf.json.JSONObject;

/**
 * 数据统一
 */
@Data
public class DataUniformityMqDTO {

    /**
     * 业务单据
     */
    private JSONObject businessUnit;

    /**
     * 流程变量
     */
    private JSONObject processVar;
}
