package com.drarenor.athena.adt.domain.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Row of agile_data_config: a tenant's (or user's) agile data setting; type is the service name
 * (metric, designer, special, special_lite), value a numeric setting such as the token threshold.
 */
@Data
@TableName(value = "agile_data_config")
public class AgileDataConfig {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String tenantId;

    private String userId;

    /**
     * configType and type are separate columns; lookups need both to match a row.
     */
    private String configType;

    private String type;

    /**
     * value is boxed, so a row without a value reads as null and unboxing it throws.
     */
    private Integer value;
}
