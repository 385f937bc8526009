/*
 * Empty Lombok @Data type, so its instances carry no values.
 */
package com.drarenor.athena.show.component.echarts;

import lombok.Data;

@Data
public class EChartsXAxisDTO {
}
