package com.drarenor.athena.sccommon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A worker application as the library's users wire it: the library's beans by scan, plus the beans it expects from them
 * (ScTestBeans).
 */
@SpringBootApplication
public class ScTestApplication {

    /**
     * Exceptions the test exception handler received. Copy-on-write because workflow threads add
     * to it while the test thread reads it.
     */
    public static final List<Exception> HANDLED = new CopyOnWriteArrayList<>();
}
