/*
 * Maps a row of the MyBatis-Plus table trial_scene to a scene key, its description and a detail
 * string, keyed by id, with the same Lombok builder and chained setters.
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
@TableName(value = "trial_scene", autoResultMap = true)
public class TrialSceneData extends BaseEntity<TrialSceneData> implements Serializable {

    /**
     * A boxed Long, so unlike the int id of trial_config an unset id stays null.
     */
    @TableId
    private Long id;

    private String sceneKey;

    private String sceneDesc;

    private String detail;
}
