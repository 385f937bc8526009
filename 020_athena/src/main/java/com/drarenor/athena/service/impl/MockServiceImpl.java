/*
 * Builds a mock response for an action from its field metadata: getMockDataByAction wraps a fixed
 * success "execution" block and a "parameter" block holding the generated data under the top-level
 * field's data name. When paging is requested, it works out how many rows the current page holds
 * and adds page attributes. generateMockData picks a single object or a list, and
 * generateFieldValue expands array fields. generateValue sends basic types to
 * generateBasicTypeValue and recurses into nested fields. Basic values come first from MockUtil by
 * field name, then from the default value or a random value for the type.
 */
package com.drarenor.athena.service.impl;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dao.ActionMetaDataDto;
import com.drarenor.athena.dto.action.ApiDataFieldMetadataDTO;
import com.drarenor.athena.service.MockService;
import com.drarenor.athena.utils.MockUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class MockServiceImpl implements MockService {

    /**
     * 构成动作的模拟返回
     */
    @Override
    public Object getMockDataByAction(ActionMetaDataDto metadata){
        // With no root field metadata the result is an empty list, not the JSONObject shape built
        // below.
        if(metadata.getMetaDataDto()==null){
            return List.of();
        }
        JSONObject dataResult = new JSONObject();

        JSONObject execution = new JSONObject();
        JSONObject parameter = new JSONObject();

        execution.put("code","0");
        execution.put("description","执行成功！");
        execution.put("sql_code", "0");
        dataResult.put("execution", execution);

        //直接取当前层的name
        ApiDataFieldMetadataDTO metaDataDto = metadata.getMetaDataDto();
        String dataTableName = metaDataDto.getData_name();

        Integer num = metadata.getNum();
        //设置分页
        Boolean isPaginate=false;
        if(Objects.nonNull(metadata.getIsPaginate())  && metadata.getIsPaginate()){
            isPaginate=true;
            // Rows left from the start of the requested page: for example, total 23, page 3 and
            // page size 10 give 23 - 2*10 = 3, so the page holds 3 rows instead of 10.
            Integer remainingPages = metadata.getPageInfo().getTotalResults() - (metadata.getPageInfo().getPageNo() - 1) * metadata.getPageInfo().getPageSize();
            num = (remainingPages > metadata.getPageInfo().getPageSize()) ? metadata.getPageInfo().getPageSize() : remainingPages;

            JSONObject pageInfo = new JSONObject();
            pageInfo.put("cnt",num);
            pageInfo.put("tt_cnt",metadata .getPageInfo().getTotalResults());
            parameter.put(dataTableName+"_attr",pageInfo);

            parameter.put("has_next",true);
            parameter.put("total_results",metadata .getPageInfo().getTotalResults());
        }
        // Outside paging, num is passed through but generateMockData ignores it and returns a
        // single object.
        Object mockData = generateMockData(metadata.getMetaDataDto(), num, isPaginate);
        parameter.put(dataTableName,mockData);
        dataResult.put("parameter",parameter);
        return dataResult;
    }

    private Object generateBasicTypeValue(ApiDataFieldMetadataDTO meta) {
        String type = meta.getData_type().toLowerCase(Locale.ROOT);
        // Missing size and scale default to 10 and 2; when present they are parsed as integers.
        Integer length = meta.getSize()==null? 10 : Integer.valueOf(meta.getSize());
        Integer scale = meta.getScale()==null? 2 : Integer.valueOf(meta.getScale());
        String fieldName = meta.getData_name().toLowerCase();
        // A non-blank value from MockUtil, which is keyed on the lower-cased field name and type,
        // wins over both the default value and the type switch, and it is always returned as a
        // String.
        String value=MockUtil.generateBasicTypeValue(fieldName,type,length);
        if(StrUtil.isNotBlank(value)){
            return value;
        }
        //根据数据类型制造数据
        switch (type) {
            case "string":
                return StrUtil.isNotBlank(meta.getDefaultValue()) ? meta.getDefaultValue() : RandomUtil.randomString(length);
            case "integer":
                //生成length位的整数
                int maxInt = (int) Math.pow(10, length) - 1;
                int minInt = (int) Math.pow(10, length - 1);
                return StrUtil.isNotBlank(meta.getDefaultValue()) ? Integer.parseInt(meta.getDefaultValue()) : RandomUtil.randomInt(minInt, maxInt);
            case "long":
                //生成length位的整数
                long maxLong = (long) Math.pow(10, length) - 1;
                long minLong = (long) Math.pow(10, length - 1);
                return StrUtil.isNotBlank(meta.getDefaultValue()) ? Long.parseLong(meta.getDefaultValue()) : RandomUtil.randomLong(minLong, maxLong);
            case "boolean":
                return StrUtil.isNotBlank(meta.getDefaultValue()) ? Boolean.parseBoolean(meta.getDefaultValue()) : RandomUtil.randomBoolean();
            case "double":
                // Without a default, the value is a random double from 0 up to 10^length.
                return StrUtil.isNotBlank(meta.getDefaultValue()) ? Double.parseDouble(meta.getDefaultValue()) : RandomUtil.randomDouble(0, Math.pow(10,length));
            case "bigdecimal":
            case "numeric":
            case "number":
                //在10^(size-scale)到10^size-1之间随机生成
                BigDecimal bigDecimal=new BigDecimal(Math.pow(10, (length - scale)));
                BigDecimal bigDecimal1=new BigDecimal(Math.pow(10, length) - 1);
                BigDecimal randomBigDec = RandomUtil.randomBigDecimal(bigDecimal, bigDecimal1);
                return StrUtil.isNotBlank(meta.getDefaultValue()) ? new BigDecimal(meta.getDefaultValue()) : randomBigDec;
            case "date":
            case "datetime":
            case "time":
            case "timestamp":
            // Date and time types, and any other type that reaches here, yield null.
            default:
                return null;
        }
    }

    private Object generateFieldValue(ApiDataFieldMetadataDTO meta, Integer arraySize) {
        String fieldType = meta.getData_type().toLowerCase(Locale.ROOT);
        Boolean isArray = meta.getIs_array();
        if (isArray) {
            //没有指定数组大小的话直接随机生成0-4用于测试
            arraySize=Objects.isNull(arraySize)? RandomUtil.randomInt(5) : arraySize;
            List<Object> array = new ArrayList<>();
            for (int i = 0; i < arraySize; i++) {
                array.add(generateValue(meta, fieldType));
            }
            return array;
        } else {
            return generateValue(meta, fieldType);
        }
    }

    private Object generateValue(ApiDataFieldMetadataDTO meta, String fieldType) {
        // Date and time types are accepted here, but generateBasicTypeValue maps them to null
        // unless MockUtil supplies a value.
        if (List.of("string", "integer", "long", "boolean", "double", "bigdecimal","date","datetime","time","timestamp","numeric","number").contains(fieldType)) {
            return generateBasicTypeValue(meta);
        } else if ("object".equals(fieldType)||"array".equals(fieldType)) {
            //如果是嵌套对象，递归解析子字段
            List<ApiDataFieldMetadataDTO> nestedFields = meta.getField();
            if (nestedFields != null && !nestedFields.isEmpty()) {
                Map<String, Object> object = new HashMap<>();
                for (ApiDataFieldMetadataDTO nestedMeta : nestedFields) {
                    object.put(nestedMeta.getData_name(), generateFieldValue(nestedMeta,null));
                }
                return object;
            } else {
                // An object or array field with no child fields cannot be mocked and fails the
                // whole call.
                throw new IllegalArgumentException("对象类型字段必须指定嵌套字段：" + meta.getField());
            }
        } else {
            throw new IllegalArgumentException("不支持的字段类型：" + fieldType);
        }
    }

    public Object generateMockData(ApiDataFieldMetadataDTO apiDefinition, Integer num, Boolean isPaginate) {
        // When num is null, the paginated branch produces 5 entries.
        num = (num == null) ? 5 : num;
        if (!isPaginate) {
            // Clears is_array on the caller's metadata object so that the root yields exactly one
            // value, even if it was declared as an array.
            apiDefinition.setIs_array(false);
            return generateFieldValue(apiDefinition, null); // 返回单个对象
        } else {
            // A root declared as an array gets a single array of num elements; otherwise num
            // separate values are collected into a list.
            if (apiDefinition.getIs_array()) {
                return generateFieldValue(apiDefinition, num);
            } else {
                List<Object> mockDataList = new java.util.ArrayList<>();
                for (int i = 0; i < num; i++) {
                    mockDataList.add(generateFieldValue(apiDefinition, null)); // 返回对象列表
                }
                return mockDataList;
            }
        }
    }
}
