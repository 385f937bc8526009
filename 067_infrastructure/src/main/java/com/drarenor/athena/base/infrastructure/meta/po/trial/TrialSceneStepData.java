/*
 * Maps one row of the trial_scene_step table, which ties a scene to a step by both id and key and
 * gives each pairing an integer rank.
 */
package com.drarenor.athena.base.infrastructure.meta.po.trial;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.base.sdk.db.infrastructure.meta.po.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

@TableName(value = "trial_scene_step", autoResultMap = true)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class TrialSceneStepData extends BaseEntity<TrialSceneStepData> implements Serializable {

    @TableId
    private Long id;
    private Long sceneId;
    private Long stepId;
    private String sceneKey;
    private String stepKey;
    /**
     * The backticks make the generated SQL quote this column name so it is not read as a keyword;
     * as a primitive, rank is 0 when left unset.
     */
    @TableField("`rank`")
    private int rank;
}
