package com.drarenor.athena.apimgmt.apiservice;

import org.springframework.stereotype.Service;

/**
 * 删除接口 (injected into the DW service; no endpoint calls it).
 */
@Service
public class DeleteApiService {
}
