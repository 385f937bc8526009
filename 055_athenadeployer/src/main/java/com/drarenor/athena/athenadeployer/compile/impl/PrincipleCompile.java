/*
 * Publishes an application's knowledge-graph principle data by copying its design-time folder
 * <DESIGNER_DATA_PATH>/<app>/mongo/knowledgegraphSystem/principle/ to the matching folder under
 * ATHENA_DATA_PATH through copyFolderWithoutNullValue.
 */
package com.drarenor.athena.athenadeployer.compile.impl;

import com.drarenor.athena.athenadeployer.compile.AbstractDataCompile;
import com.drarenor.athena.athenadeployer.compile.DesignerDataCompile;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.utils.FileUtils;

import org.springframework.stereotype.Service;

@Service
public class PrincipleCompile extends AbstractDataCompile implements DesignerDataCompile {

    /**
     * The no-argument form does nothing for principle data; only the application-scoped overload
     * copies files.
     */
    @Override
    public void doCompile() {
    }

    /**
     * 不进行比对，直接将设计态数据复制到ATHENA_DATA_PATH路径下
     * @param applicationCode
     */
    @Override
    public void doCompile(String applicationCode) {
        FileUtils.copyFolderWithoutNullValue(String.format(Constant.DESIGNER_DATA_PATH + "/%s/%s/%s/%s/", applicationCode, "mongo", "knowledgegraphSystem", "principle"),
                    String.format(Constant.ATHENA_DATA_PATH + "%s/%s/%s/%s/", applicationCode, "mongo", "knowledgegraphSystem", "principle"));
    }

    /**
     * No runtime comparison is made for principle data, so this call has no effect.
     */
    @Override
    public void compileAndCompare(String applicationCode) {

    }
}
