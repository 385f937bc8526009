package com.drarenor.athena.adt.domain.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * Row of agile_data_snap_relation_mapping: links a snapshot to the id it was produced for.
 */
@Data
@TableName(value = "agile_data_snap_relation_mapping")
public class AgileDataSnapRelationMapping {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String snapshotId;

    /**
     * Both ids are strings, matching SnapData.snapshotId.
     */
    private String mappingId;
}
