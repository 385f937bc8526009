/*
 * Defines the three listing states, draft, offline and online, each with a code and three-language
 * descriptions, plus helpers that test status strings.
 */
package com.drarenor.athena.constants.enums.assembly;

import com.drarenor.athena.constants.enums.BaseLangEnum;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum OnlineState implements BaseLangEnum<String> {
    Draft("draft", "草稿", "草稿", "Draft"),
    Offline("offline", "未上架", "未上架", "Offline"),
    Online("online", "已上架", "已上架", "Online"),;

    private final String code;
    private final String descZhCn;
    private final String descZhTw;
    private final String descEnUs;

    /**
     * Returns the online and offline codes and leaves out draft.
     */
    public static List<String> publishedCode() {
        return Arrays.asList(Online.getCode(), Offline.getCode());
    }

    /**
     * Calls equals on the constant's code, so a null status gives false instead of throwing.
     */
    public static boolean isOnline(String status) {
        return Online.getCode().equals(status);
    }

    /**
     * True for every status other than online, including draft, null and unknown codes.
     */
    public static boolean isOff(String status) {
        return !Online.getCode().equals(status);
    }
}
