/*
 * Maps one row of the purchase_info table for MyBatis-Plus, with Lombok generating accessors,
 * equals and hashCode over every field, and setters that return the object so assignments can be
 * chained.
 */
package com.drarenor.athena.dtdapp.pojo.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@TableName("purchase_info")
@Data
@Accessors(chain = true)
public class PurchaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * The database generates this key on insert, so a new object leaves it null.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String purchase_no;

    private String purchase_name;

    private String easy_flow_status;

    private String eoc_company_id;

    private String eoc_site_id;

    private String eoc_region_id;

    private String om_company_id;

    private String om_site_id;

    private String om_region_id;

    private String contact_name;

    private String receipt_address;

    private String purchaser_code;

    private String purchaser_name;

    private String signer_code;

    private String signer_name;

    private String doc_remark;

    private Date Initiation_time;

    /**
     * BigDecimal keeps the total as an exact decimal, so adding prices does not pick up binary
     * floating-point rounding.
     */
    private BigDecimal purchase_total_price;

    private String purchase_status;

    private String purchase_temp_status;

    private Date purchase_approve_date;
}
