package com.drarenor.athena.datamap.spi;

import com.drarenor.athena.knowledgegraph.clients.GMCService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DatamapGMCService {

    @Autowired
    GMCService gmcService;

    public Object getCloudGood(String goodsId) throws Exception {
        return gmcService.getCloudGood(goodsId);
    }

    public Object updateCloudGoodModules(Object request) throws Exception {
        return gmcService.updateCloudGoodModules(request);
    }
}
