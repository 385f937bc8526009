package com.drarenor.athena.athenadeployer.domain.pageView.design.option;

import com.drarenor.athena.athenadeployer.domain.pageView.Order;
import com.drarenor.athena.athenadeployer.domain.pageView.Summary;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 分群设定
 */
@Data
@Accessors(chain = true)
public class GroupDesign {
    /**
     * 数据栏位
     */
    private String value;

    /**
     * 排序设定
     */
    private List<Order> orderList;

    /**
     * 汇总设定
     */
    private List<Summary> summaryTypes;
}
