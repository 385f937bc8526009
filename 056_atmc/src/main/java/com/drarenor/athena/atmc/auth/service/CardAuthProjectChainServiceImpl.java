/*
 * Decides whether a card may be accessed by running an ordered chain of CardAuthIntercept handlers
 * over a CardAuthDTO. Access is granted without consulting the handlers when the safe-interface
 * config switch is off. It is also granted when no person in charge and charge tenant can be
 * resolved for the card. Otherwise the first handler that returns true grants access, and the
 * result is false when none does.
 */
package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.atmc.auth.model.CardAuthDTO;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CardAuthProjectChainServiceImpl implements CardAuthChainService {

    @Autowired
    private List<CardAuthIntercept> handlerList = Lists.newArrayList();
    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;
    @Autowired
    private PtmService ptmService;
    @Autowired
    private ConfigService configService;

    @Override
    public Boolean execute(CardAuthDTO context) {
        boolean openSafeModel = configService.operationConfig("atmcInterface", 0, "safeInterface");
        if(!openSafeModel){
            return Boolean.TRUE;
        }
        // Only a null person triggers the lookup. The project card record is tried first, then the
        // project record under the same id, and the context is filled in place for the handlers.
        if(context.getPersonInCharge()==null){
            PtmProjectCardRecordDTO ptmProjectCard = ptmService.getProjectCardRecord(context.getProjectCardId());
            if(ptmProjectCard==null){
                PtmProjectRecordBO ptmProjectRecordBO = ptmService.getProjectRecord(context.getProjectCardId());
                if(ptmProjectRecordBO!=null){
                    context.setPersonInCharge(ptmProjectRecordBO.getPersonInCharge());
                    context.setChargeTenantId(ptmProjectRecordBO.getTenantId());
                }
            }else{
                context.setPersonInCharge(ptmProjectCard.getPersonInCharge());
                context.setChargeTenantId(ptmProjectCard.getTenantId());
            }
        }
        // This is checked after the lookup, so an empty string in either field, or a lookup that
        // found nothing, grants access.
        if(StringUtils.isEmpty(context.getPersonInCharge()) || StringUtils.isEmpty(context.getChargeTenantId())){
            return Boolean.TRUE;
        }
        for (CardAuthIntercept handleIntercept : handlerList) {
            if (handleIntercept.handler(context)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

}
