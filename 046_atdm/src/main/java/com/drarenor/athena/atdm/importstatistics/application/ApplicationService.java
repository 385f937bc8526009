package com.drarenor.athena.atdm.importstatistics.application;

import org.springframework.stereotype.Service;

/**
 * 应用(Application)领域服务
 */
@Service
public class ApplicationService {
}
