/*
 * Exposes DEA data fetches as a service bean. Each request goes unchanged to the DEA facade and
 * its result is returned as is; this layer does no validation or conversion.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.athena.cdme.pojo.request.DeaDataRequest;
import com.drarenor.athena.cdme.pojo.vo.DeaResultVo;
import com.drarenor.athena.cdme.service.facade.dea.IDeaFacadeService;

import org.springframework.stereotype.Service;

@Service("cdmeDeaService")
public class DeaService implements IDeaService {

    private final IDeaFacadeService deaFacadeService;

    public DeaService(IDeaFacadeService deaFacadeService) {
        this.deaFacadeService = deaFacadeService;
    }

    @Override
    public DeaResultVo getDataByDea(DeaDataRequest deaDataRequest) {
        return deaFacadeService.getDataByDea(deaDataRequest);
    }
}
