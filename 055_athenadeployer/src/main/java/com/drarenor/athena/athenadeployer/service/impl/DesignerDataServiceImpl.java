/*
 * Clears the local designer data folder, and compiles one application by running it through each
 * DesignerDataCompile bean that Spring injects.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.drarenor.athena.athenadeployer.compile.DesignerDataCompile;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.service.DesignerDataService;
import com.drarenor.athena.athenadeployer.utils.FileUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 设计数据：本地设计数据目录的清理，以及逐个编译器编译一个应用
 */
@Service
public class DesignerDataServiceImpl implements DesignerDataService {

    @Autowired
    private List<DesignerDataCompile> designerDataCompiles;

    @Override
    public void compileDesignerData(String appCode) {
        for (DesignerDataCompile designerDataCompile : designerDataCompiles) {
            // Runs in list order; an exception stops the remaining compilers.
            designerDataCompile.doCompile(appCode);
        }
    }

    @Override
    public void deleteDesignerData() {
        FileUtils.clearFolder(Constant.DESIGNER_DATA_PATH);
    }
}
