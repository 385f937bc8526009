package com.drarenor.athena.athenadeployer.domain.pageView.design;

/**
 * 汇总字段
 */
public class SummaryField {
}
