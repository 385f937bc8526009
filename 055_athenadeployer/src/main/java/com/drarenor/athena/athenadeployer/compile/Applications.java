/*
 * Lazily builds, once per JVM, the set of subdirectory names under the classpath designerData
 * folder, each taken as an application code. getInstance is synchronized, so concurrent first
 * calls still create a single instance.
 */
package com.drarenor.athena.athenadeployer.compile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.springframework.util.ResourceUtils;

/**
 * designerData目录下应用编码
 */
@Log4j2
public class Applications {

    private static Applications instance;

    private  Set<String> applicationSet = null;

    private Applications(){
        File designerFile = null;
        try {
            designerFile = ResourceUtils.getFile("classpath:designerData/");
        } catch (FileNotFoundException e) {
            log.error("designer文件不存在 fail.msg = {}",e.getMessage());
        }
        // Only directories count; plain files in designerData are ignored.
        String[] applications = Arrays.stream(designerFile.listFiles()).filter(File::isDirectory).map(File::getName).toArray(String[]::new);
        Set<String> applicationSet = new HashSet<>();
        Collections.addAll(applicationSet,applications);
        this.applicationSet = applicationSet;
    }

    public static synchronized Applications getInstance(){
        if(instance == null)
            instance = new Applications();
        return instance;
    }

    /**
     * Returns the set built at construction; it is not refreshed if folders change later.
     */
    public Set<String> getApplicationSet() {
        return applicationSet;
    }
}
