/*
 * Singleton thread context for JaCoreContextEntity; creating it registers it in the shared context
 * map under that class.
 */
package com.galritor.agile.framework.core.context.biz;

import com.galritor.agile.framework.core.context.JaContext;

public class JaCoreContext extends JaContext<JaCoreContextEntity> {

    private static final JaCoreContext Instance = new JaCoreContext();

    private JaCoreContext() {
        super(JaCoreContextEntity.class);
    }

    public static JaCoreContext getInstance() {
        return Instance;
    }
}
