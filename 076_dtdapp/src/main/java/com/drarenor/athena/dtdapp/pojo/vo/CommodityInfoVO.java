/*
 * Holds one purchase line's commodity, supplier, quantity, price, tax, invoice, delivery-exception
 * and attachment details as a single mutable record. Lombok generates the getters, setters,
 * equals, hashCode and toString at compile time. Because the accessors are chained, each setter
 * returns this object, so several fields can be filled in one expression. Every field is a wrapper
 * or reference type, so each one stays null until it is set.
 */
package com.drarenor.athena.dtdapp.pojo.vo;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The generated equals and hashCode compare every field, including the mutable attachment object.
 * Changing any field after the instance is placed in a hash-based collection therefore changes its
 * hash. The class does not compute purchase_price_total from purchase_price and purchase_qty; it
 * holds whatever value is set.
 */
@Data
@ToString
@EqualsAndHashCode
@Accessors(chain = true)
public class CommodityInfoVO {

    /**
     * 采购单号
     */
    private String purchase_no;

    /**
     * 商品编号
     */
    private String commodity_cod;

    /**
     * 商品名称
     */
    private String commodity_name;

    /**
     * 供应商编号
     */
    private String supplier_no;

    /**
     * 供应商名称
     */
    private String supplier_name;

    /**
     * 供应商地址
     */
    private String supplier_address;

    /**
     * 供应商联系人
     */
    private String supplier_contacts;

    /**
     * 供应商电话
     */
    private String supplier_phone;

    /**
     * 供应商邮箱地址
     */
    private String supplier_email;

    /**
     * 供应商所在地址
     */
    private String supplier_position;

    /**
     * 供应商运营状态
     */
    private String supplier_status;

    /**
     * 商品需求数量
     */
    private Long purchase_qty;

    /**
     * 商品单位
     */
    private String unit;

    /**
     * 供应商数量
     */
    private Long supplier_qty;

    /**
     * 采购单价
     */
    private BigDecimal purchase_price;

    /**
     * 供应商单价
     */
    private BigDecimal supplier_price;

    /**
     * 商品需求日
     */
    private Date purchase_delivery_date;

    /**
     * 供应商交货日
     */
    private Date supplier_delivery_date;

    /**
     * 交货异常状态
     */
    private String abnormal_status;

    /**
     * 异常问题解决方案
     */
    private String abnormal_scheme;

    /**
     * 差异原因
     */
    private String abnormal_reason;

    /**
     * 商品状态
     */
    private String commodity_temp_status;

    /**
     * 采购总价
     */
    private BigDecimal purchase_price_total;

    /**
     * 货币
     */
    private String currency_name;

    /**
     * 货币代号
     */
    private String currency_no;

    /**
     * 是否含税价
     */
    private Boolean is_tax_included;

    /**
     * 税率
     */
    private String tax_name;

    /**
     * 策略税率
     */
    private String tax_no;

    /**
     * 发票类型
     */
    private String invoice_type_name;

    /**
     * 发票类型编号
     */
    private String invoice_type_no;

    /**
     * 商品产地
     */
    private String producer;

    /**
     * 商品库存
     */
    private Long iventory;

    /**
     * 备注
     */
    private String commodity_remark;

    /**
     * 附件
     */
    private JSONObject attachment;
}
