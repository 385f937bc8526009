/*
 * Adapts the deployer's DMC service to the DmcService interface that import and export use.
 */
package com.drarenor.athena.service.dmc.impl;

import cn.hutool.core.date.DateUtil;

import com.drarenor.athena.service.dmc.DmcService;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 组装导入导出用的 DMC：交给部署器的 DMC 服务，文件保留一天
 */
@Service
@RequiredArgsConstructor
public class AssemblyDmcService implements DmcService {

    private final com.drarenor.athena.athenadeployer.service.DmcService deployerDmcService;

    @Override
    public String uploadFile2Dmc(File file) {
        // The retention date passed on upload is the current time plus one day.
        return deployerDmcService.uploadFile2Dmc(file, DateUtil.offsetDay(new Date(), 1));
    }

    @Override
    public String shareFile(String fileId) {
        // The deployer returns a map, and only its url entry is returned, cast to String.
        return (String) deployerDmcService.shareFile(fileId).get("url");
    }

    @Override
    public InputStream download(String fileId) {
        return deployerDmcService.download(fileId);
    }
}
