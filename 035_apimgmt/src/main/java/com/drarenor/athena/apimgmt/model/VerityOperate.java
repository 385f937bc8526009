/*
 * Maps the verity_operate table: a database-generated numeric id plus a name in en_us, zh_cn and
 * zh_tw.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

@TableName("verity_operate")
public class VerityOperate implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * IdType.AUTO leaves the key to the database's auto-increment. The id stays null on a new
     * object until MyBatis-Plus inserts the row and writes the generated key back into this field.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("name_en_us")
    private String nameEnUs;

    @TableField("name_zh_cn")
    private String nameZhCn;

    @TableField("name_zh_tw")
    private String nameZhTw;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNameEnUs() {
        return nameEnUs;
    }

    public void setNameEnUs(String nameEnUs) {
        this.nameEnUs = nameEnUs;
    }

    public String getNameZhCn() {
        return nameZhCn;
    }

    public void setNameZhCn(String nameZhCn) {
        this.nameZhCn = nameZhCn;
    }

    public String getNameZhTw() {
        return nameZhTw;
    }

    public void setNameZhTw(String nameZhTw) {
        this.nameZhTw = nameZhTw;
    }
}
