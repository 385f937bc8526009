/*
 * Reads and writes a tenant's value for an attribute named by code. A definition row fixes the
 * attribute's data type, default and required flag, and a separate value row holds the value in
 * one typed column. queryAttributeValue finds the definition by code, then the value row by
 * definition id, and falls back to the parsed default when no row exists.
 * saveOrUpdateAttributeValue converts the incoming value to the definition's type and fills the
 * matching column. It then runs an optional check method found by reflection and updates or
 * inserts the row with audit fields.
 */
package com.drarenor.athena.semc.service.tenant.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.semc.annotate.AttributeExtraService;
import com.drarenor.athena.semc.common.enums.AttributeDataTypeEnum;
import com.drarenor.athena.semc.dto.config.TenantAttributeDto;
import com.drarenor.athena.semc.entity.tenant.TenantAttributeDef;
import com.drarenor.athena.semc.entity.tenant.TenantAttributeValue;
import com.drarenor.athena.semc.mapper.tenant.TenantAttributeDefMapper;
import com.drarenor.athena.semc.mapper.tenant.TenantAttributeValueMapper;
import com.drarenor.athena.semc.proxy.trans.service.TranslateService;
import com.drarenor.athena.semc.service.tenant.TenantAttributeExtraService;
import com.drarenor.athena.semc.util.DateUtils;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;
import com.drarenor.athena.semc.util.Utils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Objects;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import static com.drarenor.athena.semc.common.ErrorCodeConstant.PARAM_ILLEGAL_ERROR;

@Slf4j
public class BaseTenantAttributeService extends ServiceImpl<TenantAttributeValueMapper, TenantAttributeValue> {

    /**
     * Shared with subclasses; definitions are looked up here by attribute code.
     */
    @Resource
    protected TenantAttributeDefMapper tenantAttributeDefMapper;
    @Resource
    protected MessageUtils messageUtils;
    /**
     * Holds the annotated check methods that attributeCheck finds by reflection and invokes before
     * any save.
     */
    @Resource
    private TenantAttributeExtraService tenantAttributeExtraService;
    /**
     * Turns the definition's stored name into the display name that queryAttributeValue returns.
     */
    @Resource
    private TranslateService translateService;

    //查询租户属性定义
    protected TenantAttributeDef queryAttributeDef(String attributeCode) {
        // Matches on attribute code only; a null result means the code is unknown, and both flows
        // handle that case first.
        LambdaQueryWrapper<TenantAttributeDef> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TenantAttributeDef::getAttributeCode, attributeCode);
        return tenantAttributeDefMapper.selectOne(queryWrapper);
    }
    //查询租户属性值
    protected TenantAttributeDto<Object> queryAttributeValue(String attributeCode) {
        // The code is set before the lookup, so even an unknown code returns a DTO naming it, with
        // every other field left empty.
        TenantAttributeDto<Object> tenantAttribute = new TenantAttributeDto<>();
        tenantAttribute.setAttributeCode(attributeCode);
        //查询定义
        TenantAttributeDef tenantAttributeDef = queryAttributeDef(attributeCode);
        if (Objects.isNull(tenantAttributeDef)) {
            return tenantAttribute;
        }
        String attributeName = translateService.translateTextCache(tenantAttributeDef.getAttributeName(), "");
        tenantAttribute.setAttributeName(attributeName);
        tenantAttribute.setRequired(tenantAttributeDef.getRequired());
        //查询租户属性值
        TenantAttributeValue tenantAttributeValue = getOne(new LambdaQueryWrapper<TenantAttributeValue>()
                .eq(TenantAttributeValue::getAttributeId, tenantAttributeDef.getId()));
        // The value row is found by definition id alone. When none exists, the parsed default is
        // used and attributeId stays null, so a later save with this DTO inserts a new row. When
        // one exists, its id is returned so that the save updates it.
        Object attributeValue;
        if (Objects.isNull(tenantAttributeValue)) {
            attributeValue = defaultValue(tenantAttributeDef);
        } else {
            tenantAttribute.setAttributeId(tenantAttributeValue.getId());
            AttributeDataTypeEnum attributeDataTypeEnum = AttributeDataTypeEnum.fromCode(tenantAttributeDef.getDataType());
            // An unrecognized dataType code yields a null value even though a stored row exists.
            attributeValue = Objects.nonNull(attributeDataTypeEnum) ?
                    extractAttributeValue(tenantAttributeValue, attributeDataTypeEnum): null;
        }
        tenantAttribute.setAttributeValue(attributeValue);
        return tenantAttribute;
    }

    /**
     * Parses the definition's default string into the Java type of its data type. For example, INT
     * with "42" gives Integer 42 and BOOLEAN with "yes" gives Boolean.TRUE. A missing default, an
     * unknown type or a parse failure all give null.
     */
    private Object defaultValue(TenantAttributeDef tenantAttributeDef) {
        try {
            AttributeDataTypeEnum attributeDataTypeEnum = AttributeDataTypeEnum.fromCode(tenantAttributeDef.getDataType());
            if (!Objects.nonNull(tenantAttributeDef.getDefaultValue()) || !Objects.nonNull(attributeDataTypeEnum)) {
                return null;
            }
            switch (attributeDataTypeEnum) {
                case BOOLEAN:
                    return BooleanUtils.toBooleanObject(tenantAttributeDef.getDefaultValue());
                case VARCHAR:
                // TEXT has a default like VARCHAR; its value is kept in text_value (see
                // extractAttributeValue and buildAttributeValue).
                case TEXT:
                    return tenantAttributeDef.getDefaultValue();
                case INT:
                    return NumberUtils.createInteger(tenantAttributeDef.getDefaultValue());
                case DECIMAL:
                    return new BigDecimal(tenantAttributeDef.getDefaultValue());
                case DATETIME:
                    return DateUtils.StringToDate(tenantAttributeDef.getDefaultValue());
                default:
                    return null;
            }
        } catch (Exception e) {
            // Logged and swallowed so that a malformed default never breaks the read; the caller
            // then gets a null value.
            log.error("BaseTenantAttributeService.defaultValue error defaultValue:{}",tenantAttributeDef.getDefaultValue(), e);
        }
        return null;
    }

    /**
     * Reads only the column that matches the definition's type; the other typed columns of the row
     * are ignored.
     */
    private Object extractAttributeValue(TenantAttributeValue value, AttributeDataTypeEnum type) {
        switch (type) {
            case BOOLEAN:
                return value.getBooleanValue();
            case VARCHAR:
                return value.getVarcharValue();
            case TEXT:
                return value.getTextValue();
            case INT:
                return value.getIntValue();
            case DECIMAL:
                return value.getDecimalValue();
            case DATETIME:
                return value.getDatetimeValue();
            default:
                return null;
        }
    }

    //保存或更新租户属性
    public ResponseEntity<BaseResultDTO<Object>> saveOrUpdateAttributeValue(TenantAttributeDto<?> attribute) {
        //查询租户属性定义
        TenantAttributeDef tenantAttributeDef = queryAttributeDef(attribute.getAttributeCode());
        // The DTO's attributeCode selects the definition; an unknown code fails before any value
        // is touched.
        if (Objects.isNull(tenantAttributeDef)) {
            return ResponseEntityWrapperUtil.wrapperFail(PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.common.param-illegal"));
        }
        //检测dataType是否合法
        AttributeDataTypeEnum attributeDataTypeEnum = AttributeDataTypeEnum.fromCode(tenantAttributeDef.getDataType());
        // A definition whose dataType has no enum member cannot be stored, because the target
        // column would be unknown.
        if(Objects.isNull(attributeDataTypeEnum)) {
            log.error("attributeDataType is error DataType:{}", tenantAttributeDef.getDataType());
            return  ResponseEntityWrapperUtil.wrapperFail(PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.common.param-illegal"));
        }
        //转换数据类型
        Object attributeValue = convertAttributeValue(attribute, attributeDataTypeEnum);
        // Rejects null values and values the conversion could not turn into the type's class. For
        // example, "abc" for INT stays a String and fails here, as does "maybe" for BOOLEAN, which
        // converts to null.
        if (Objects.isNull(attributeValue) ||
                !attributeDataTypeEnum.getDataType().isInstance(attributeValue)) {//为空或类型不匹配
            return ResponseEntityWrapperUtil.wrapperFail(PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.common.param-illegal"));
        }
        TenantAttributeValue tenantAttributeValue;
        //如果有值id则更新
        if (Objects.nonNull(attribute.getAttributeId())) {
            // attributeId here is the value row's id, as returned by queryAttributeValue, not the
            // definition id; an id with no row fails instead of inserting.
            tenantAttributeValue = getById(attribute.getAttributeId());
            if (Objects.isNull(tenantAttributeValue)) {
                return ResponseEntityWrapperUtil.wrapperFail(PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.common.param-illegal"));
            }
        } else {//如果无则新增
            // A new row is only linked to its definition here; tenant and audit fields are added
            // after the check passes.
            tenantAttributeValue = TenantAttributeValue.builder()
                    .attributeId(tenantAttributeDef.getId()).build();
        }
        // Filled before the check so that the check method receives the row with the new value
        // already in place.
        buildAttributeValue(tenantAttributeValue, attributeDataTypeEnum, attributeValue);
        //数据校验
        BaseResultDTO<Object> attributedCheck = attributeCheck(tenantAttributeDef, tenantAttributeValue);
        if (!attributedCheck.isOK()) {
            // A failed check is sent as the body of an HTTP 200 response, so callers must read the
            // body's status, for example 500 from checkError.
            return ResponseEntity.ok(attributedCheck);
        }
        //保存或更新
        String nowTime = DateUtils.getNowTime("");
        // The row's own id, not the DTO's attributeId, decides between update and insert; for a
        // new row, getId is null until save assigns it.
        if (Objects.nonNull(tenantAttributeValue.getId())) {
            tenantAttributeValue.setModifyTime(nowTime);
            tenantAttributeValue.setModifyUserId(Utils.getUserId());
            updateById(tenantAttributeValue);
        } else {
            // Tenant and creator are set only on insert; updates change only the modify fields.
            tenantAttributeValue.setTenantId(Utils.getTenantId());
            tenantAttributeValue.setCreateUserId(Utils.getUserId());
            tenantAttributeValue.setCreateTime(nowTime);
            tenantAttributeValue.setModifyTime(nowTime);
            tenantAttributeValue.setModifyUserId(Utils.getUserId());
            save(tenantAttributeValue);
        }
        // Copying the id back lets the caller send the same DTO again as an update instead of
        // creating a second row.
        attribute.setAttributeId(tenantAttributeValue.getId());
        return ResponseEntityWrapperUtil.wrapperOk(attribute);
    }

    /**
     * Writes the value into the one column that matches the type; it is called only after the
     * value passed the isInstance check against the type's class.
     */
    private void buildAttributeValue(TenantAttributeValue attribute, AttributeDataTypeEnum dataType, Object value) {
        switch (dataType) {
            case BOOLEAN:
                attribute.setBooleanValue((Boolean) value);
                break;
            case VARCHAR:
                attribute.setVarcharValue((String) value);
                break;
            case TEXT:
                attribute.setTextValue((String) value);
                break;
            case INT:
                attribute.setIntValue((Integer) value);
                break;
            case DECIMAL:
                attribute.setDecimalValue((Double) value);
                break;
            case DATETIME:
                attribute.setDatetimeValue((java.sql.Date) value);
                break;
            default:
                break;
        }
    }

    /**
     * Leaves null and already-typed values as they are and converts only Strings; VARCHAR and TEXT
     * strings pass through unchanged. For example, "0x1F" for INT becomes Integer 31 because
     * createInteger decodes hex, and "3.5" for DECIMAL becomes Double 3.5.
     */
    private Object convertAttributeValue(TenantAttributeDto<?> attribute, AttributeDataTypeEnum dataType) {
        Object attributeValue = attribute.getAttributeValue();
        try {
           if (Objects.isNull(attributeValue) ||
                   dataType.getDataType().isInstance(attribute.getAttributeValue())) {
                return attributeValue;
            }
           //String为转换其他类型
            if (attributeValue instanceof String) {
                switch (dataType) {
                    case BOOLEAN:
                        attributeValue = BooleanUtils.toBooleanObject((String) attributeValue);
                        break;
                    case INT:
                        attributeValue = NumberUtils.createInteger((String) attributeValue);
                        break;
                    case DECIMAL:
                        attributeValue = NumberUtils.createDouble((String) attributeValue);
                        break;
                    case DATETIME:
                        attributeValue = DateUtils.StringToDate((String) attributeValue);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {//转换异常，返回原值
            // On a parse failure, the original value is logged and returned, and the caller's
            // isInstance check then rejects it.
            log.error("BaseTenantAttributeService.convertValue error attributeValue:{}",attributeValue, e);
        }
        return attributeValue;
    }

    //属性数据校验
    private BaseResultDTO<Object> attributeCheck(TenantAttributeDef tenantAttributeDef, TenantAttributeValue tenantAttributeValue) {
        // Declared outside the try so that both log messages can name the attribute code.
        String code = null;
        try {
            code = tenantAttributeDef.getAttributeCode();
            Class<?> cls = tenantAttributeExtraService.getClass();
            // Scans the extra service's declared methods for an AttributeExtraService annotation
            // whose code equals this attribute's code and whose type is 0. The first match is
            // invoked with the definition and the filled value row, and its result is cast and
            // returned.
            Method[] methods = cls.getDeclaredMethods();
            for (Method method : methods) {
                AttributeExtraService attributeCheckService = method.getAnnotation(AttributeExtraService.class);
                if (Objects.nonNull(attributeCheckService) && attributeCheckService.code().equals(code)
                    && attributeCheckService.type() == 0) {
                    try {
                         return (BaseResultDTO<Object>) method.invoke(tenantAttributeExtraService, tenantAttributeDef, tenantAttributeValue);
                    } catch (Exception e) {
                        log.error("BaseTenantAttributeService.attributeCheck.invoke is error code：{}", code, e);
                    }
                    // An exception inside the check method is logged and turned into the generic
                    // error result instead of being propagated.
                    return checkError();
                }
            }
            //没有匹配的校验方法，默认校验通过
            BaseResultDTO<Object> result = new BaseResultDTO<>();
            result.setStatus(HttpStatus.OK.value());
            result.setStatusDescription(HttpStatus.OK.getReasonPhrase());
            return result;
        } catch (Exception e) {
            // Failures outside the invoke, such as during the reflective lookup, get the same
            // error result.
            log.error("BaseTenantAttributeService.attributeCheck is error code：{}", code, e);
            return checkError();
        }
    }

    /**
     * Builds the failure body for checks: status 500 with the same illegal-parameter error code
     * and message that saveOrUpdateAttributeValue uses for its other rejections.
     */
    private BaseResultDTO<Object> checkError() {
        BaseResultDTO<Object> result = new BaseResultDTO<>();
        result.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        result.setStatusDescription(HttpStatus.INTERNAL_SERVER_ERROR.getReasonPhrase());
        result.setErrorCode(String.valueOf(PARAM_ILLEGAL_ERROR));
        result.setErrorMessage(messageUtils.getMessage("error.message.common.param-illegal"));
        return result;
    }
}
