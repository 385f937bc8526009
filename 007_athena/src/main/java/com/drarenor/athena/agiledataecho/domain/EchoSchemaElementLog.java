/*
 * Minimal row with an auto-increment id and the messageId it refers to.
 */
package com.drarenor.athena.agiledataecho.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

@Data
public class EchoSchemaElementLog {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long messageId;
}
