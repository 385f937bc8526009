/*
 * Maps one row of the trial_step table, which holds an id with a step key, a short description and
 * detail text, built through Lombok's builder or chained setters.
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

/**
 *
 * 试用步骤表
 *
 */
@TableName(value = "trial_step", autoResultMap = true)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class TrialStepData extends BaseEntity<TrialStepData> implements Serializable {

    @TableId
    private Long id;
    //步骤关键字
    private String stepKey;
    //步骤简述
    private String stepDesc;
    //步骤明细
    private String stepDetail;
}
