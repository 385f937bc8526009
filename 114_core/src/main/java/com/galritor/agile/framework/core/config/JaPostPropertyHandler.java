package com.galritor.agile.framework.core.config;

import com.galritor.agile.framework.core.meta.JaOrder;

/**
 * SPI: adds or covers framework properties after the Spring properties were read.
 */
public interface JaPostPropertyHandler extends JaOrder {

    /**
     * Runs after the Spring properties are read, so values set here can cover them.
     */
    void addAndCover();
}
