/*
 * Holds a grouping option for project work: a value plus order and summary lists, with Lombok
 * accessors whose setters return this for chaining.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work.option;

import com.drarenor.athena.athenadeployer.domain.pageView.Order;
import com.drarenor.athena.athenadeployer.domain.pageView.Summary;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * Equality ignores inherited ProjectOptionWork fields, so two groups differing only there compare
 * equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class GroupWork extends ProjectOptionWork{
    private String value;
    private List<Order> orderList;
    private List<Summary> summaryTypes;
}
