package com.galritor.agile.framework.core.config;

import com.galritor.agile.framework.core.meta.JaOrder;

/**
 * SPI: adds or covers framework properties before the Spring properties are read.
 */
public interface JaEnvPropertyHandler extends JaOrder {

    /**
     * Runs before the Spring properties are read, so it must not rely on them.
     */
    void addAndCover();
}
