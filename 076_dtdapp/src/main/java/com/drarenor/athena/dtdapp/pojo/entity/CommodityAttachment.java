/*
 * Maps rows of the commodity_attachment table through MyBatis-Plus; Lombok supplies accessors with
 * chained setters, and Serializable lets instances be serialized.
 */
package com.drarenor.athena.dtdapp.pojo.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Date;

@Data
@Accessors(chain = true)
@TableName("commodity_attachment")
public class CommodityAttachment implements Serializable {

    /**
     * Keep this fixed, because changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID=1L;

    /**
     * IdType.AUTO leaves the key to the database's auto-increment, so leave id null when
     * inserting.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String purchase_no;

    private String commodity_cod;

    private String name;

    private String category;

    private String category_id;

    private String size;

    private String upload_user_id;

    private String upload_user_name;

    private Date create_date;

    private String row_data;

}
