/*
 * Contract for compile steps: global, per-application, and compile-with-runtime-comparison.
 */
package com.drarenor.athena.athenadeployer.compile;

public interface DesignerDataCompile {
    /**
     * 编译
     */
    public void doCompile();
    public void doCompile(String application);
    public void compileAndCompare(String application);

}
