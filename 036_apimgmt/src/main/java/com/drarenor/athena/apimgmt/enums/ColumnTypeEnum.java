package com.drarenor.athena.apimgmt.enums;

/**
 * 栏位类型: P 参数, H/HF 表头, M/MF 单头, D/DF 单身, SD/SDF 子单身, E 执行信息, DATAKEY
 */
public enum ColumnTypeEnum {
    DATAKEY, P, H, HF, M, MF, D, DF, SD, SDF, E;

    /**
     * One level deeper: M to D, MF to DF, D to SD, DF to SDF; other types stay.
     */
    public static String nextLevel(String pColumnType) {
        // Only one step deeper, so SD stays SD. Unknown and null input are returned unchanged.
        if (M.name().equals(pColumnType)) {
            return D.name();
        } else if (MF.name().equals(pColumnType)) {
            return DF.name();
        } else if (D.name().equals(pColumnType)) {
            return SD.name();
        } else if (DF.name().equals(pColumnType)) {
            return SDF.name();
        }
        return pColumnType;
    }
}
