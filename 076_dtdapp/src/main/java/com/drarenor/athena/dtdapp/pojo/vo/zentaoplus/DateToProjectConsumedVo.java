/*
 * Groups project consumption entries under one fixed date; callers fill the insertion-ordered map
 * through its getter.
 */
package com.drarenor.athena.dtdapp.pojo.vo.zentaoplus;

import lombok.Getter;

import java.util.LinkedHashMap;
import java.util.Map;

@Getter
public class DateToProjectConsumedVo {

    public DateToProjectConsumedVo(String date) {
        this.date = date;
    }

    private final String date;

    private final Map<Integer, ProjectConsumedVo> projectConsumedVos = new LinkedHashMap<>();

}
