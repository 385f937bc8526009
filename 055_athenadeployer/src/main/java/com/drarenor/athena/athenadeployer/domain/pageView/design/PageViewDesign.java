/*
 * Lombok @Data class with an empty body; its instances carry no values.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.design;

import lombok.Data;

@Data
public class PageViewDesign {
}
