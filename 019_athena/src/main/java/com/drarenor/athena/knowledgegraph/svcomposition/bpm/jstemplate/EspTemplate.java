/*
 * Holds two JavaScript snippet templates as string constants: one builds a request object around a
 * parameter, the other wraps a response value into a process variable.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.bpm.jstemplate;

public class EspTemplate {
    /**
     * The ${param} placeholder appears three times: as the local variable name, inside $(...), and
     * as the key under std_data.parameter.
     */
    public static final String REQUEST_TEMPLATE = "var ${param} = $(${param});\n" +
        "var request = {\n" +
        "  \"std_data\": {\n" +
        "    \"parameter\": {\n" +
        "      \"${param}\":${param},\n" +
        "      \"enterprise_no\":\"$(enterprise_no)\",\n" +
        "      \"site_no\":\"$(site_no)\",\n" +
        "      \"call_id\":\"$(call_id)\"\n" +
        "    }\n" +
        "  }\n" +
        "};\n" +
        "return request;";

    /**
     * Reads $(response) into a local and returns it under processVariable, keyed by the
     * ${response} placeholder.
     */
    public static final String RESPONSE_TEMPLATE = "var response = $(response);\n" +
        "return {\n" +
        "    \"processVariable\":{\n" +
        "        \"${response}\":response\n" +
        "    }\n" +
        "};";
}
