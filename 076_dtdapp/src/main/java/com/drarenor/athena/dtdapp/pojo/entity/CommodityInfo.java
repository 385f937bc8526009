/*
 * Maps one row of the commodity_info table through MyBatis-Plus, pairing what the purchase order
 * asks for (quantity, unit price, expected delivery date) with what the supplier offers, plus
 * exception, currency, tax and invoice details. The id is left for the database to generate under
 * IdType.AUTO.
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

/**
 * Lombok generates getters, setters, equals, hashCode and toString; chain = true makes each setter
 * return this, so `new CommodityInfo().setPurchase_no(no).setUnit(unit)` builds an instance in one
 * expression.
 */
@Accessors(chain = true)
@Data
@TableName("commodity_info")
public class CommodityInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling; changing it
     * makes previously serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** 商品主键id */
    @TableId(type = IdType.AUTO)
    private Long id;

    /** 采购单号 */
    private String purchase_no;
    /** 商品编号 */
    private String commodity_cod;
    /** 商品名称 */
    private String commodity_name;
    /** 供应商编号 */
    private String supplier_no;
    /** 供应商名称 */
    private String supplier_name;
    /** 供应商地址 */
    private String supplier_address;
    /** 联系人 */
    private String supplier_contacts;
    /** 供应商电话 */
    private String supplier_phone;
    /** 供应商邮箱 */
    private String supplier_email;
    /** 供应商身份 */
    private String supplier_position;
    /** 供应商状态 */
    private String supplier_status;
    /** 采单数量 */
    private Long purchase_qty;
    /** 单位 */
    private String unit;
    /** 供应数量 */
    private Long supplier_qty;
    /** 采购单价 */
    private BigDecimal purchase_price;
    /** 供应单价 */
    private BigDecimal supplier_price;
    /** 期望交货日期 */
    private Date purchase_delivery_date;
    /** 供应交货日期 */
    private Date supplier_delivery_date;
    /** 异常状态 */
    private String abnormal_status;
    /** 异常方案 */
    private String abnormal_scheme;
    /** 异常原因 */
    private String abnormal_reason;
    /** 商品临时状态 */
    private String commodity_temp_status;
    /** 采购单价(合计) */
    private BigDecimal purchase_price_total;
    /** 币别 */
    private String currency_name;
    /** 币别编号 */
    private String currency_no;
    /** 是否含稅 */
    private Boolean is_tax_included;
    /** 稅別 */
    private String tax_name;
    /** 稅別編號 */
    private String tax_no;
    /** 发票类型 */
    private String invoice_type_name;
    /** 发票类型编号 */
    private String invoice_type_no;
    /** 生产厂商 */
    private String producer;
    /** 库存 */
    private Long iventory;
    /** 商品备注 */
    private String commodity_remark;
}
