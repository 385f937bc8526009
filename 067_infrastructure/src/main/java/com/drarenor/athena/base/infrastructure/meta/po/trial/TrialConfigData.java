/*
 * Maps a row of the MyBatis-Plus table trial_config to a key, value and description string, keyed
 * by id; it is Serializable and built through the Lombok builder or chained setters.
 */
package com.drarenor.athena.base.infrastructure.meta.po.trial;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.base.sdk.db.infrastructure.meta.po.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Accessors(chain = true)
@TableName(value = "trial_config", autoResultMap = true)
public class TrialConfigData extends BaseEntity<TrialConfigData> implements Serializable {

    /**
     * A primitive int, so an unset id reads as 0 and is never null.
     */
    @TableId
    private int id;

    private String confKey;

    private String confVal;

    private String confDesc;
}
