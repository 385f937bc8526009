/*
 * Authorization handler, fourth in the card-auth chain. It grants access when the card's person in
 * charge is one of the users the current user may act for as a proxy, as returned by EocService
 * for the current user's id and token.
 */
package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.auth.model.CardAuthDTO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Order(4)
@Service
public class ProxyTargetInterceptService extends CardAuthIntercept {
    @Autowired
    protected EocService eocService;

    @Override
    public boolean handler(CardAuthDTO cardAuthDTO) {
        // When the base-class parameter check fails, this handler declines and leaves the decision
        // to later handlers.
        if(!super.judgeParams(cardAuthDTO)){
            return false;
        }
        List<ProxyUserResp> proxyUserRespList = eocService.getProxyTargetUsers(cardAuthDTO.getAuthoredUser().getUserId(), cardAuthDTO.getAuthoredUser().getToken());
        if (CollectionUtils.isEmpty(proxyUserRespList)) {
            return false;
        }
        // Objects.equals keeps a null person in charge from throwing; a match on any proxy user's
        // id is enough.
        Optional<ProxyUserResp> proxyUserDTO = proxyUserRespList.stream().filter(proxyUser-> Objects.equals(cardAuthDTO.getPersonInCharge(), proxyUser.getUserId())).findFirst();
        if (!proxyUserDTO.isPresent()) {
            return false;
        }
        return true;
    }

}
