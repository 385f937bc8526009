package com.drarenor.athena.knowledgegraph.dto;

import lombok.Data;

@Data
public class AfsDTO {

    /**
     * Field names follow the AFS column codes as written, so Lombok generates getters like
     * getAFS01.
     */
    private String AFS01;//資料單號
    private String AFS02; //服務單號
    private String AFS03; //服務類別
    private String AFS04; //預計完成日期
    private String AFS05; //狀態碼
    private String AFS06; //理由碼
    private String AFS07; //發票扣款金額
}
