/*
 * Pairs a list of output files with a FileNum list; Lombok setters return this instance, so calls
 * chain.
 */
package com.drarenor.athena.athenadeployer.domain.compile;

import com.drarenor.athena.athenadeployer.domain.deploy.FileNum;

import java.io.File;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Description:  compile result
 */
@Data
@Accessors(chain = true)
public class CompileResult {
    private List<File> files;
    private List<FileNum> fileNumList;
}
