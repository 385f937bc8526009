/*
 * Lombok data holder pairing a BigDecimal process value with a deploy's detail contents.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.DeployDetail;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class DeployDetailInfoResDto {
    private BigDecimal process;
    private List<DeployDetail.DetailContent> detailContents;


}
