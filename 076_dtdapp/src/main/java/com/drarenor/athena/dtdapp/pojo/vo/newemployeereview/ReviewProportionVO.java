/*
 * Holds one review-summary row (a title, a count, a proportion and related fields), with Lombok
 * @Data generating its accessors, equals and hashCode.
 */
package com.drarenor.athena.dtdapp.pojo.vo.newemployeereview;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class ReviewProportionVO {
    private String title;
    private Integer number;
    private BigDecimal proportion;
    private Integer probation_total;
    private String employee_status;
    private String emails;
}
