package com.drarenor.athena.agiledataquery.synonym.domain.po;

import com.drarenor.athena.agiledataquery.synonym.domain.ErrorSynonym;
import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 将结果集与错误信息集封装到一个类中返回回去
 */
@Data
public class CallableReturn {
    /**
     *  正常数据，按照分类进行分组
     *  类型 和 对应的 List<Synonym>
     */
    private Map<String, List<Synonym>> map;
    /**
     *  异常结果集
     */
    private ErrorSynonym errorSynonym;
}
