/*
 * Holds one version record of a standard API with its approval details, and turns the dotted
 * version text into a sortable number. setVersion keeps version and versionNum in step for the
 * comparator, and the nested Status enum gives each lifecycle state its integer code.
 */
package com.drarenor.athena.apimgmt.model.bo;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ObjUtil;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
public class StandardApiVerBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long apiId;

    private Integer approvedStatusCode;

    private String approvedAcct;

    private String applicant;

    private String userId;

    private Boolean idempotency;

    private LocalDateTime approvedTime;

    private String version;

    private Long versionNum;
    /**
     * Derived from version by calculateVersionNum; it is null when the text is empty or not
     * numeric.
     */
    private Integer versionFlag;

    /**
     * 多账号验证更新记录
     */
    private String updateHistory;

    public static Comparator<StandardApiVerBo> getComparator() {
        // Newest first: descending versionNum, with null read as Long.MIN_VALUE so it sorts last;
        // equal numbers fall back to descending id.
        return Comparator.comparing((StandardApiVerBo v) -> ObjUtil.defaultIfNull(v.getVersionNum(), Long.MIN_VALUE), Comparator.reverseOrder())
                .thenComparing(StandardApiVerBo::getId, Comparator.reverseOrder());
    }

    public boolean isBranchFirstVer(){
        // True for text such as "2.0" whose final segment is 0.
        return version.endsWith(".0");
    }

    public static Long calculateVersionNum(String version) {

        if (version == null || version.isEmpty()) {
            return null;
        }
        try {
            String[] parts = version.split("\\.");
            // Text made only of dots, such as "..", splits into an empty array, so this guard is
            // needed.
            if (parts.length == 0) return null; // 空版本号

            long majorVersion = Long.parseLong(parts[0]);
            long minorVersion = parts.length > 1 ? Long.parseLong(parts[1]) : 0;
            // Only the first two segments count: "2.15" gives 200015, "3" gives 300000, "1.2.3"
            // gives 100002.
            return majorVersion * 100_000L + minorVersion;
        } catch (NumberFormatException e) {
            return null; // 无效格式
        }
    }

    public void setVersion(String version) {
        this.version = version;
        // Replaces the Lombok-generated setter so that versionNum follows every change to version.
        this.versionNum = calculateVersionNum(version);
    }

    @Getter
    @AllArgsConstructor
    public enum Status{

        //未订阅
        DRAFT(1),
        //审核中
        UNDER_REVIEW(2),
        //开发中
        DEVELOPING(3),
        //已订阅
        COMFIRMED(4),
        //停用
        DEACTIVATE(5)
        ;

        private final int code;

        public static List<Integer> needVerifyAcct(){
            return ListUtil.of(UNDER_REVIEW.code);
        }

        public static List<Integer> notNeedVerifyAcct(){
            return ListUtil.of(DRAFT.code, UNDER_REVIEW.code, DEVELOPING.code, COMFIRMED.code, DEACTIVATE.code);
        }
    }
}
