/*
 * Lombok data holder for creating a commodity; every field is a String except the Boolean
 * showConsole.
 */
package com.drarenor.athena.dto.assembly.goods;

import lombok.Data;

@Data
public class CreateCommodityRequest {
    private String sysId;
    private String platformCode;
    private String paymentType;
    private String tenancyPeriod;
    private String productCode;
    /**
     * Held as text rather than a number, so no numeric range is enforced here.
     */
    private String usersNumber;
    private String userNumberCode;
    private Boolean showConsole;
    private String pmEmails;
}
