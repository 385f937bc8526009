package com.drarenor.athena.atmc.common.bk.domain;

import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.List;
import java.util.Set;

import lombok.Data;
import net.sf.json.JSONObject;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field, so adding a
 * field changes equality and the printed form.
 */
@Data
public class DifferentDataDTO {

    /**
     * type表示数据类型
     * task 流程活动
     * project 流程
     */
    private String type;

    /**
     * instance Ids
     * 包含activity instance id 和 project instance id
     */
    private Set<String> instanceIds;

    /**
     * Kept as a JSON-lib object, the same type ParserBo uses for its bk info.
     */
    private JSONObject bk;

    private String entityName;

    private JSONObject diffData;

    /**
     * diffType 表示差异类型
     * 1 只存在于left，即ATMC中
     * 2 只存在于right，即BPM中
     * 3 两个都存在，存在不一致
     */
    private String diffType;

    /**
     * Held as a string, so any ordering or comparison depends on the format the producer writes.
     */
    private String lastModifyTime;

    /**
     * 表示获取到的消息中心的数据
     */
    private JSONObject sourceData;

    /**
     * 表示在ATMC中找到的待办数据
     */
    private List<BpmActivityWorkitem> workitemList;
}
