/*
 * Fixed virtual applications, each with a numeric-string primary id, a code and a display name.
 * The two static parsers scan all constants to map a primary id to its name or its code.
 */
package com.drarenor.athena.semc.common.enums;

import org.apache.commons.lang3.StringUtils;

public enum VirtualApplicationEnum {


    ATHENA_AGILE_INTERACTION("99990","agileInteraction","雅典娜智驱平台"),
    ATHENA_APP("99991","athenaApp","鼎捷雅典娜APP");


    private final String primaryId;
    private final String code;
    private final String name;

    private VirtualApplicationEnum(String primaryId,String code,String name){
        this.primaryId = primaryId;
        this.code = code;
        this.name = name;
    }


    public String getPrimaryId() {
        return primaryId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null for blank input or an id with no match. Matching is exact, so "99990" finds the
     * first entry but " 99990" with a leading space does not.
     */
    public static String parseNameById(String primaryId){
        if(StringUtils.isNotBlank(primaryId)){
            for(VirtualApplicationEnum virtualApplicationEnum : VirtualApplicationEnum.values()){
                if(virtualApplicationEnum.getPrimaryId().equals(primaryId)){
                    return virtualApplicationEnum.getName();
                }
            }
        }
        return null;
    }

    /**
     * Same scan as parseNameById but returns the code; for example, "99991" yields "athenaApp" and
     * an unknown id yields null.
     */
    public static String parseCodeById(String primaryId){
        if(StringUtils.isNotBlank(primaryId)){
            for(VirtualApplicationEnum virtualApplicationEnum : VirtualApplicationEnum.values()){
                if(virtualApplicationEnum.getPrimaryId().equals(primaryId)){
                    return virtualApplicationEnum.getCode();
                }
            }
        }
        return null;
    }


}
