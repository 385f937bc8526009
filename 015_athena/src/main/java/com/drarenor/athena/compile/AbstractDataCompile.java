/*
 * Base type for compile steps. Each subclass implements doCompile for one CompileDto, and no state
 * is shared here.
 */
package com.drarenor.athena.compile;

import com.drarenor.athena.domain.compile.CompileDto;

/**
 * 编译数据：把应用分支的设计数据写成编译文件
 */
public abstract class AbstractDataCompile {

    public abstract void doCompile(CompileDto compileDto);
}
