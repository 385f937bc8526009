package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.atdm.action.dto.RefreshCardDto;

/***
 * ABT gateway service interface class
 */
public interface AbtGatewayService {

    /***
     * Refresh card data
     * @param refreshCardDto
     */
    void refreshCard(RefreshCardDto refreshCardDto);
}
