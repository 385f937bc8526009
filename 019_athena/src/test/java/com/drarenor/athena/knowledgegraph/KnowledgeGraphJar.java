package com.drarenor.athena.knowledgegraph;

/**
 * The knowledgegraph program (019), started from its built jar on a free port beside the tests of other programs that call it.
 */
public final class KnowledgeGraphJar extends ProgramJar {

    /** its service base: {@code http://localhost:<port>/restful/service/} */
    public final String base;

    /** starts it with {@code args}, its output in target/{@code log}, and waits until it answers */
    public KnowledgeGraphJar(String log, String... args) throws Exception {
        super("019_athena/target/knowledgegraph-1.0.0-SNAPSHOT.jar", log, args);
        // Ends with a slash, so paths are appended without a leading one.
        base = domain + "/restful/service/";
        // The constructor returns only after this tenant endpoint answers, so base is usable at
        // once.
        ready("/restful/service/knowledgegraph/tenant/tenantVersion");
    }
}
