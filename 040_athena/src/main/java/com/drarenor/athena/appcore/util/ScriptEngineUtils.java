package com.drarenor.athena.appcore.util;

import com.drarenor.athena.appcore.exception.BusinessException;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Runs JavaScript on the Nashorn engine.
 */
public class ScriptEngineUtils {

    private static final ScriptEngineUtils INSTANCE = new ScriptEngineUtils();

    /**
     * One manager serves the whole process. Engines are created per call and never kept.
     */
    private final ScriptEngineManager manager = new ScriptEngineManager();

    private ScriptEngineUtils() {
    }

    public static ScriptEngineUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The value of the script's last statement. Each call gets its own engine, so scripts do not
     * share variables.
     */
    public Object executeScript(String script) {
        ScriptEngine engine = manager.getEngineByName("nashorn");
        try {
            return engine.eval(script);
        } catch (ScriptException e) {
            // Only script errors become BusinessException. Other runtime exceptions from eval pass
            // through unchanged.
            throw BusinessException.create(e);
        }
    }
}
