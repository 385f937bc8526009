/*
 * Builds a SqlParser from the entity map and dictionary property map held on the context, and
 * feeds it every QueryProjectContainer.dcxml file found under the configured query business
 * objects root. Only results that have SQL example text and report successful execution are kept.
 * Each kept result gets a fresh id, the business object id found by its business code, and the
 * current product version id. The results are then converted to query case rows and
 * batch-inserted. The step depends on earlier steps having filled those context maps, and it runs
 * at index 6.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.service.objects;

import com.drarenor.athena.ai.generate.tools.db.bo.SclQueryCase;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclQueryCaseMapper;
import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.e10.common.properties.E10Properties;
import com.drarenor.athena.ai.generate.tools.e10.util.FileLister;
import com.drarenor.athena.ai.generate.tools.e10.v8.E10ExecuteContext;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.SqlParser;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.dto.SqlResult;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.dto.covert.SqlResultQueryCaseMapper;
import com.drarenor.athena.ai.generate.tools.e10.v8.service.ObjectService;
import com.drarenor.athena.ai.generate.tools.enums.ObjectTypeEnum;
import com.drarenor.athena.ai.generate.tools.uitl.IdUtil;

import jakarta.xml.bind.JAXBException;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 处理查询方案类型
 */
@Slf4j
@Service
public class E10QueryEntityServiceImpl implements ObjectService {

    @Autowired
    private E10Properties e10Properties;

    @Autowired
    private SclQueryCaseMapper sclQueryCaseMapper;
    @Override
    public ObjectTypeEnum objectTypeEnum() {
        return ObjectTypeEnum.QUERY_ENTITY;
    }

    /**
     * 执行逻辑
     * @param context
     * @param generateRequestDTO
     */
    @Override
    public void execute(E10ExecuteContext context, GenerateRequestDTO generateRequestDTO) throws JAXBException {
        // The parser takes the entity and dictionary property maps from the context, so they must
        // already be set when this step runs.
        try {
            // 获取解析器
            SqlParser sqlParser = new SqlParser(context.getEntityMap(), context.getDicPropertyMap());

            // 处理 QueryProjectContainer.dcxml 文件中的sql语句
            List<Path> pathList = FileLister.getFilePathsWithFileName(e10Properties.getQueryBusinessObjectsRoot(), "QueryProjectContainer.dcxml");
            // All files go through the same parser instance, and results are read only after the
            // loop.
            for (Path p : pathList) {
                sqlParser.parseXmlToSql(p);
            }

            List<SqlResult> sqlResults = sqlParser.getSqlResults();
            // A business code with no entry leaves the business object id null. The filter keeps
            // results with non-blank SQL text and a successful execution flag. The peek assigns
            // the id, business object id and version, and it runs for every kept element because
            // collect consumes the whole stream.
            Map<String, Long> businessObjectsRel = context.getBusinessObjectsRel();

            // 过滤出有sql示例且执行成功的结果，并补全主键、外键和版本
            List<SqlResult> filteredResults = sqlResults.stream()
                    .filter(sqlResult -> (StringUtils.hasText(sqlResult.getSqlExample()) && sqlResult.getIsExecutionSuccess()))
                    .peek(sqlResult -> {
                        // 设置表的主键
                        sqlResult.setId(IdUtil.getId());
                        // 设置表的外键
                        sqlResult.setBusinessObjectId(businessObjectsRel.get(sqlResult.getBusinessCode()));
                        // 所属版本
                        sqlResult.setProductVersionId(context.getSclProductVersion().getId());
                    })
                    .collect(Collectors.toList());


            // 实体mapstruct可以自动映射
            List<SclQueryCase> sclQueryCaseList = SqlResultQueryCaseMapper.INSTANCE.to(filteredResults);
            // 插入数据
            sclQueryCaseMapper.insert(sclQueryCaseList);
        } catch (Exception e) {
            // Every failure, including JAXBException, is wrapped in RuntimeException, so the
            // declared checked exception never escapes as such.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Integer stepIndex() {
        // Step order 6, so it runs after the steps that fill the entity, dictionary property and
        // business object maps.
        return 6;
    }

    @Override
    public String desc() {
        return "查询方案";
    }


}
