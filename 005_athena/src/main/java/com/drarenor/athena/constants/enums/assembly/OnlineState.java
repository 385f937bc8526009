/*
 * Publication lifecycle states, each with a stored code and three localized labels, plus helpers
 * that classify raw status strings.
 */
package com.drarenor.athena.constants.enums.assembly;

import com.drarenor.athena.constants.enums.BaseLangEnum;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum OnlineState implements BaseLangEnum<String> {
    Draft("draft", "草稿", "草稿", "Draft"),
    Offline("offline", "未上架", "未上架", "Offline"),
    Online("online", "已上架", "已上架", "Online");

    private final String code;
    private final String descZhCn;
    private final String descZhTw;
    private final String descEnUs;

    /**
     * Draft is the only state left out. Arrays.asList returns a fixed-size list, so callers cannot
     * add to it.
     */
    public static List<String> publishedCode(){
        return Arrays.asList(Online.getCode(), Offline.getCode());
    }

    public static boolean isOnline(String status){
        return Online.getCode().equals(status);
    }

    /**
     * This is true for draft, offline, null or any unknown code, meaning anything except exactly
     * "online".
     */
    public static boolean isOff(String status){
        return !Online.getCode().equals(status);
    }
}
