/*
 * Maps a row of table agile_data_log_sql that holds a query title and SQL text under a logId, with
 * a database auto-increment id.
 */
package com.drarenor.athena.adt.domain.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName(value = "agile_data_log_sql")
public class AgileDataLogSql {

    /**
     * A primitive long, so the id reads 0 until it is set.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private long id;

    private long logId;

    private String queryTitle;

    private String querySql;
}
