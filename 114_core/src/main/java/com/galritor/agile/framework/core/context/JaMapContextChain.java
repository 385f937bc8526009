/*
 * Singleton chain that collects each link's context value into a string map, such as one sent as
 * headers.
 */
package com.galritor.agile.framework.core.context;

import com.galritor.agile.framework.core.context.biz.JaCoreContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Chain of the JaMapContextLink services (META-INF/services).
 */
@SuppressWarnings("unchecked,rawtypes")
public class JaMapContextChain extends JaContextChain<Map<String, String>, Map<String, String>, JaMapContextLink> {

    private static final JaMapContextChain Instance;

    static {
        // the contexts must be registered before the chain reads them
        JaCoreContext.getInstance();
        Instance = new JaMapContextChain();
    }

    public static JaMapContextChain getInstance() {
        return Instance;
    }

    @Override
    public Map<String, String> transmit() {
        // Each call returns a new map owned by the caller.
        Map<String, String> target = new HashMap<>();
        linkList.forEach(link -> {
            JaContext<?> jaContext = linkContextMap.get(link);
            // A link with no matching context gets null as its source and can still write into the
            // target.
            link.transmit(null == jaContext ? null : jaContext.get(), target);
        });
        return target;
    }
}
