package com.drarenor.athena.athenadeployer.domain.pageView.work;

import lombok.Data;

/**
 * Page 对象列表
 */
@Data
public class PageConfig {
}
