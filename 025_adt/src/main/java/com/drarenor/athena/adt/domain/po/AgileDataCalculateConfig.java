package com.drarenor.athena.adt.domain.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * Row of agile_data_calculate_config: a user's billing mark; type is the goods code the user was
 * last alarmed on, the row is removed when the remaining usage is above the threshold again.
 */
@Data
@TableName(value = "agile_data_calculate_config")
public class AgileDataCalculateConfig {

    /**
     * The database generates this id, so leave it null on insert and MyBatis-Plus fills it back.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String tenantId;

    private String userId;

    /**
     * Holds a goods code, unlike AgileDataConfig.type, which holds a service name.
     */
    private String type;
}
