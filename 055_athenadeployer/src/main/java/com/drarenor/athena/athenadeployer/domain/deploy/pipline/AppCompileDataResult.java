/*
 * Groups an application with a list of compile codes and a list of CompiledData; nothing here ties
 * the two lists' lengths or order together.
 */
package com.drarenor.athena.athenadeployer.domain.deploy.pipline;


import com.drarenor.athena.athenadeployer.domain.compile.CompiledData;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppCompileDataResult {
    private String application;


    private List<String> compileCodeList;

    private List<CompiledData> compileDataList;
}
