/*
 * Fixed set of chat roles, each holding the lowercase string that getRole returns, matching its
 * constant name.
 */
package com.drarenor.athena.ai.enums;

public enum ChatGPTMessageEnum {
    system("system"),
    user("user"),
    assistant("assistant");

    private final String role;

    ChatGPTMessageEnum(String role){
        this.role = role;
    };

    public String getRole(){
        return role;
    }
}
