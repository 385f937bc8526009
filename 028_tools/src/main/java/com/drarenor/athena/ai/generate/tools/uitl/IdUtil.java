/*
 * Static entry point that returns the next Snowflake53 id boxed as a Long.
 */
package com.drarenor.athena.ai.generate.tools.uitl;

public class IdUtil {
    public static Long getId(){
        return Snowflake53.nextId();
    }
}
