/*
 * Passes true to the shared filter, so only the rows the comparison returns are kept.
 */
package com.drarenor.athena.atdm.datasource.process;

import org.springframework.stereotype.Service;

/**
 * 只保留与异常BK不一致的数据(发起流程的待办)，异常BK清单在处理器的paras中
 */
@Service("retainAbnormalDataService")
public class RetainAbnormalDataService extends AbnormalDataFilterService {

    public RetainAbnormalDataService() {
        super(true);
    }
}
