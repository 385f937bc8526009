// A stand-in for the platform's DAP framework: the service chain (trace) the current call belongs to, per thread.
package com.drarenor.app.service;

public class DWServiceChainContext {

    private static final ThreadLocal<DWServiceChainContext> CURRENT = ThreadLocal.withInitial(DWServiceChainContext::new);

    private TraceElement traceElement;

    public static DWServiceChainContext getContext() {
        return CURRENT.get();
    }

    public static void clear() {
        CURRENT.remove();
    }

    /** the element of this call; a new chain rooted at the current traceId when none was received */
    public TraceElement getTraceElement() {
        if (traceElement == null) {
            traceElement = new TraceElement(DWServiceContext.getContext().getTraceId(), null);
        }
        return traceElement;
    }

    public void setTraceElement(TraceElement traceElement) {
        this.traceElement = traceElement;
    }

    public static class TraceElement {

        private final String id;
        private final TraceElement parent;

        public TraceElement(String id, TraceElement parent) {
            this.id = id;
            this.parent = parent;
        }

        public String getId() {
            return id;
        }

        public TraceElement getParent() {
            return parent;
        }

        public TraceElement getRoot() {
            return parent == null ? this : parent.getRoot();
        }

        /** "trace info: me: <id>", followed by the parents up to the root when withParents */
        public String getTraceInfo(boolean withParents) {
            StringBuilder info = new StringBuilder("trace info: me: ").append(id);
            for (TraceElement p = parent; withParents && p != null; p = p.parent) {
                info.append(" <- ").append(p.id);
            }
            return info.toString();
        }
    }
}
