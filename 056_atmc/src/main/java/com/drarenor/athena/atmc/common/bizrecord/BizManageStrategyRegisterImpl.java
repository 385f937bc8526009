/*
 * Indexes every injected BizManageStrategy bean by the name it returns from getSupportStrategy,
 * and answers lookups from that map. Spring calls afterPropertiesSet after injecting the list,
 * which fills the map before any lookup.
 */
package com.drarenor.athena.atmc.common.bizrecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BizManageStrategyRegisterImpl implements BizManageStrategyRegister, InitializingBean {

    @Autowired
    private List<BizManageStrategy> bizManageStrategies;

    private Map<String, BizManageStrategy> bizManageStrategyMap;

    @Override
    public void afterPropertiesSet() throws Exception {
        bizManageStrategyMap = new HashMap<>();
        for (BizManageStrategy bizManageStrategy: bizManageStrategies) {
            // Two strategies that report the same name fail bean startup with
            // IllegalArgumentException, rather than one silently replacing the other.
            if(bizManageStrategyMap.containsKey(bizManageStrategy.getSupportStrategy())) {
                throw new IllegalArgumentException("重复注册的strategy: " + bizManageStrategy.getSupportStrategy());
            }
            bizManageStrategyMap.put(bizManageStrategy.getSupportStrategy(), bizManageStrategy);
        }
    }

    @Override
    public BizManageStrategy getBizManageStrategy(String manageStrategy) {
        // A name that no strategy registered returns null.
        return bizManageStrategyMap.get(manageStrategy);
    }
}
