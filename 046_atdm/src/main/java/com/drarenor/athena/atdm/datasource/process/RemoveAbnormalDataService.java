/*
 * Passes false to the shared filter, so rows the comparison returns are dropped and the rest are
 * kept.
 */
package com.drarenor.athena.atdm.datasource.process;

import org.springframework.stereotype.Service;

/**
 * 去掉与异常BK不一致的数据，异常BK清单在处理器的paras中
 */
@Service("removeAbnormalDataService")
public class RemoveAbnormalDataService extends AbnormalDataFilterService {

    public RemoveAbnormalDataService() {
        super(false);
    }
}
