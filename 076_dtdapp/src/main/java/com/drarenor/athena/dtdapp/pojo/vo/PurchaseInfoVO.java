package com.drarenor.athena.dtdapp.pojo.vo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Snake_case field names produce getters like getPurchase_no, and the capitalised Initiation_time
 * yields getInitiation_time, so mapping by property name depends on these exact spellings.
 */
@Data
@Accessors(chain = true)
public class PurchaseInfoVO {
    //采购单单号
    private String purchase_no;
    //采购单名称
    private String purchase_name;
    //easy flow 传输状态
    private String easy_flow_status;
    //EOC 公司ID
    private String eoc_company_id;
    //EOC 营运位
    private String eoc_site_id;
    //EOC 地区
    private String eoc_region_id;
    //生产组织ID
    private String om_company_id;
    //营运据点ID
    private String om_site_id;
    //营运地区ID
    private String om_region_id;
    //联系人名称
    private String contact_name;
    //配送地址
    private String receipt_address;
    //采购人编码
    private String purchaser_code;
    //采购人名称
    private String purchaser_name;
    //签核人编码
    private String signer_code;
    //签核人名称
    private String signer_name;
    //文档摘要备注
    private String doc_remark;
    //创建时间
    private Date Initiation_time;
    //采购单总金额
    private BigDecimal purchase_total_price;
    //采购单状态
    private String purchase_status;
    //采购临时单状态
    private String purchase_temp_status;
    //结案时间
    private Date purchase_approve_date;
    //商品明细
    private List<CommodityInfoVO> commodity_info;
}
