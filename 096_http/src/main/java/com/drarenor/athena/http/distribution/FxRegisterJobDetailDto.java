package com.drarenor.athena.http.distribution;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 工单登记信息
 */
@Data
public class FxRegisterJobDetailDto {


    /**
     * 客户
     */
    private String aah001;
    /**
     * 采购单号
     */
    private String aah001_n1;
    /**
     * OD单号
     */
    private String aah001_n1_o;
    /**
     * 客户联系人
     */
    private String aah002;
    /**
     * 联系电话
     */
    private String aah003;
    /**
     * 工单标题
     */
    private String aah004;
    /**
     * 报修日期
     */
    private String aah005;
    /**
     * 报修时间
     */
    private String aah006;
    /**
     * 故障类别
     */
    private String aah007;
    /**
     * 故障描述
     */
    private String aah009;
    /**
     * 联系邮箱
     */
    private String aah010;
    /**
     * 建档日期
     */
    private String aahcdate;
    /**
     * 建档部门
     */
    private String aahcdept;
    /**
     * 贵公司
     */
    private String aahcorg;
    /**
     * 建档人员
     */
    private String aahcper;
    /**
     * 营運中心代碼
     */
    private Integer aahent;
    /**
     * 是否鎖定
     */
    private Integer aahlock;
    /**
     * 最後異動日
     */
    private String aahmdate;
    /**
     * 最後異動人
     */
    private String aahmper;
    /**
     * 归属Pm
     */
    private String aahmper_n1;
    /**
     * 备注
     */
    private String aahnote;
    /**
     * 工单状态
     */
    private String aahstus;
    /**
     * 工单类型
     */
    private String aahtype;

    /**
     * APP档案
     */
    private List aaiList;
    /**
     * 方案确定单号添加
     */
    private List aajList = new ArrayList<>();
    /**
     * 除错档添加
     */
    private List adeList = new ArrayList<>();


    /**
     * 登录记录
     */
    private List aakList;
    /**
     * 附件
     */
    private List aalList;
    /**
     * 备注
     */
    private List aallList;
    /**
     * 主机及资料库环境档
     */
    private List aamList;
    /**
     * 用户头像
     */
    private List aanList;
    /**
     * 处理信息
     */
    private List acjList;


}
