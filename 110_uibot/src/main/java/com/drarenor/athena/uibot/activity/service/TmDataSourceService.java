package com.drarenor.athena.uibot.activity.service;

import org.springframework.stereotype.Service;

/**
 * 不依赖任务数据的数据源解析(发起项目、条件页等)
 */
@Service
public class TmDataSourceService extends GeneralDataSourceService {
}
