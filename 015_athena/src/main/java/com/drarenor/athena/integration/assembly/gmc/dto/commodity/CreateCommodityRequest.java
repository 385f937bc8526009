/*
 * Holds the fields of a commodity-creation request, with Lombok @Data generating the getters and
 * setters. The static factory fills every field from an application id and a product code plus
 * fixed defaults, so callers need no setter calls.
 */
package com.drarenor.athena.integration.assembly.gmc.dto.commodity;

import com.drarenor.athena.utils.user.UserHelper;

import lombok.Data;

@Data
public class CreateCommodityRequest {

    private String sysId;

    private String platformCode;

    private Integer paymentType;

    private String tenancyPeriod;

    private String productCode;

    private String usersNumber;

    private String userNumberCode;

    private Boolean showConsole;

    private String pmEmails;


    public static CreateCommodityRequest build(String appId, String productCode) {
        CreateCommodityRequest request = new CreateCommodityRequest();
        request.setSysId(appId);
        request.setPlatformCode("Athena");
        request.setPaymentType(1);
        // Tenancy period and user count are kept as strings ("12" and "50"), not as numbers.
        request.setTenancyPeriod("12");
        request.setProductCode(productCode);
        request.setUsersNumber("50");
        request.setUserNumberCode("0");
        request.setShowConsole(false);
        // pmEmails is filled from UserHelper.getCurrentUserNameOrSystem(), so its value depends on
        // the user of the calling context at build time.
        request.setPmEmails(UserHelper.getCurrentUserNameOrSystem());
        return request;
    }

}
