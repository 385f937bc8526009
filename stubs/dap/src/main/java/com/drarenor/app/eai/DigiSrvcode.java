// A stand-in for the platform's DAP framework: the execution codes of EAI results.
package com.drarenor.app.eai;

public enum DigiSrvcode {
    SUCCESS("0"), FAILURE("-1"), success("0"), failure("-1");

    private final String code;

    DigiSrvcode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String value() {
        return code;
    }
}
