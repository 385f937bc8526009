package com.drarenor.athena.atmc.http.restful.adsc.model;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 分页数据改变的数据
 */
@Data
public class PageChangedDataDto implements Serializable {

    /**
     * 插入数据
     */
    List<Map> insertData;

    /**
     * 修改数据
     */
    List<Map> modifyData;

    /**
     * 删除的数据
     */
    List<Map> removeData;

    /**
     * 其他不认识状态的数据
     */
    List<Map> uncheckData;
}
