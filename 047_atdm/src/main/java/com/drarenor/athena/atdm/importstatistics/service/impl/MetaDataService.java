/*
 * Fetches action metadata and dictionaries from a knowledge-graph REST service and turns them into
 * header lists, typed column descriptions and Excel sheet layouts. getActionMetaData yields the
 * DTO whose request parameters feed getHeaders and whose response data feed getResponseHeaders and
 * getResponseCellTypeContainers. getCellTypeContainers batch-loads dictionaries through
 * getDictByKeyList for each nesting level and recurses into array objects. The private sheet
 * builders call each other to write validation rules and two header rows per sheet, opening a
 * child sheet for each nested array. downloadTemplate streams bytes produced by AbtService into
 * the servlet response. The methods share no mutable state beyond the injected clients and the
 * base URL.
 */
package com.drarenor.athena.atdm.importstatistics.service.impl;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.abt.AbtService;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.datasource.proxy.ESPService;
import com.drarenor.athena.atdm.importstatistics.common.api.DapResponse;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadTemplateDTO;
import com.drarenor.athena.atdm.importstatistics.entity.CellTypeContainer;
import com.drarenor.athena.atdm.importstatistics.entity.valueobject.ApiDataFieldLocaleMetadataDTO;
import com.drarenor.athena.atdm.importstatistics.entity.valueobject.Dictionary;
import com.drarenor.athena.atdm.importstatistics.entity.valueobject.GetActionLocaleResponseDTO;
import com.drarenor.athena.atdm.importstatistics.entity.valueobject.MetaDataType;
import com.drarenor.athena.atdm.importstatistics.entity.valueobject.MultiLanguageDTO;
import com.drarenor.athena.atdm.importstatistics.service.helpler.ExcelHelper;
import com.drarenor.athena.atdm.importstatistics.util.excel.ExcelTypeEnum;
import com.drarenor.athena.atdm.importstatistics.util.excel.ExcelUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class MetaDataService {
    private static final Logger log = LoggerFactory.getLogger(MetaDataService.class);

    @Resource
    RestTemplate restTemplate;

    @Autowired
    ExcelHelper excelHelper;

    /**
     * 知识图谱的请求地址
     */
    @Value("${themeMap.uri}")
    private String knowledgeGraphUrl;

    @Autowired
    ESPService espService;

    /**
     * These are the two map keys getHeaders puts in each header entry: one for the field's data
     * name and one for its description.
     */
    private final String HEADER_KEY = "key";
    private final String HEADER_NAME = "name";

    /**
     * Relative paths appended to knowledgeGraphUrl. Each {name} placeholder is filled by
     * RestTemplate from the URI-variable map passed to exchange, so a map key must match the
     * placeholder text exactly.
     */
    private final String METADATA_URL = "knowledgegraph/Action/Metadata?actionId={actionId}";

    private final String DICT_BATCH_URL = "knowledgegraph/Dict/FindDictByKeyList";

    private final String DICT_URL = "knowledgegraph/Dict/DictByKey?key={key}";

    private final String FILE_EXIST_URL = "knowledgegraph/File/FileId?key={key}&version={version}";


    private final String TEMPLATE_DOWNLOAD_URL = "knowledgegraph/File/DownloadTemplate?fileId={fileId}";

    private final String PRODUCT_NAME_URL = "knowledgegraph/Action/ProductName?serviceName={serviceName}";

    private final String ACTIVITY_NAME_URL = "knowledgegraph/task/activityNamesByCode?activityCode={activityCode}";


    /**
     * TEMPLATE_NAME is the download file name used when the caller gives none or encoding fails;
     * EXCEL_SUFFIX is appended in both cases.
     */
    private final String TEMPLATE_NAME = "template";

    private final String EXCEL_SUFFIX = ".xlsx";

    /**
     * 透过服务名称取得产品名称
     *
     * @param token       用户令牌
     * @param serviceName 服务名称
     */
    public String getProductName(String token, String serviceName) {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        //设置utf-8编码
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(type);
        headers.add("token", token);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("serviceName", serviceName);
        // The entity carries only headers; serviceName reaches the server through the
        // {serviceName} URI variable, not through a request body.
        HttpEntity<Map<String, String>> entity = new HttpEntity<>(headers);

        //调用服务
        ResponseEntity<DapResponse> result = restTemplate.exchange(knowledgeGraphUrl + PRODUCT_NAME_URL, HttpMethod.GET, entity, DapResponse.class, parameters);
        // Success requires both the HTTP status and the status field inside the DapResponse body
        // to be 200; the payload is then cast directly to String.
        if (result.getStatusCodeValue() == HttpStatus.OK.value() && result.getBody().getStatus() == HttpStatus.OK.value()) {
            String productName = (String) result.getBody().getResponse();
            return productName;
        } else {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0094.getErrCode(), "未找到元数据");
        }
    }
    /**
     * 根据actionId获取源数据dto
     *
     * @param actionId 源数据Id
     * @param token    用户令牌
     * return GetActionLocaleResponseDTO
     */
    public GetActionLocaleResponseDTO getActionMetaData(String actionId, String token, String locale) {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        //设置utf-8编码
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(type);
        headers.add("token", token);
        // The locale header is sent only when a locale is given.
        if (!StringUtils.isEmpty(locale)) {
            headers.add("locale", locale);
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put("actionId", actionId);
        HttpEntity<Map<String, String>> entity = new HttpEntity<>(headers);

        //调用服务
        ResponseEntity<DapResponse> result = restTemplate.exchange(knowledgeGraphUrl + METADATA_URL, HttpMethod.GET, entity, DapResponse.class, parameters);
        if (result.getStatusCodeValue() == HttpStatus.OK.value() && result.getBody().getStatus() == HttpStatus.OK.value()) {
            // The payload arrives as a generic Map; serializing it to JSON and parsing it again
            // converts it into the typed GetActionLocaleResponseDTO with its nested request and
            // response metadata.
            Map dtoMap =  (Map) (result.getBody().getResponse());
            String dtoJson = JsonUtils.objectToString(dtoMap);
            GetActionLocaleResponseDTO getActionLocaleResponseDTO = JsonUtils
                    .jsonToObject(dtoJson, GetActionLocaleResponseDTO.class);
            return getActionLocaleResponseDTO;
        } else {
            String errorCode = ErrorCodeEnum.NUM_500_0105.getErrCode();
            // The message carries the full URL and actionId so a failed lookup can be traced to
            // the exact request.
            throw BusinessException.create(errorCode, "调用" + knowledgeGraphUrl + "knowledgegraph/Action/Metadata?actionId=" + actionId + "未找到元数据");
        }
    }

    /**
     * 批量查询字典
     *
     * @param keyList          字典key列表
     * @param token            用户令牌
     * @param securityToken    用户安全令牌
     * @param locale           用户语种
     * @return 字典信息
     */
    public Map<String, List<Dictionary>> getDictByKeyList(List<String> keyList, String token, String securityToken, String locale) {
        // A null or empty key list returns an immutable empty map without any HTTP call, so fields
        // without enum keys cost no request.
        if (CollectionUtils.isEmpty(keyList)) {
            return Collections.EMPTY_MAP;
        }

        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(type);
        headers.add("token", token);
        if (!StringUtils.isEmpty(securityToken)) {
            headers.add("security-token", securityToken);
        }
        if (!StringUtils.isEmpty(locale)) {
            headers.add("locale", locale);
        }

        // Unlike the GET lookups above, the keys travel as a JSON body of the form {"keyList":
        // [...]} in a POST.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("keyList", keyList);
        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(parameters, headers);

        //调用服务
        ResponseEntity<DapResponse> result = restTemplate.postForEntity(
                knowledgeGraphUrl + DICT_BATCH_URL, entity, DapResponse.class);
        if (result.getStatusCodeValue() == HttpStatus.OK.value() && result.getBody().getStatus() == HttpStatus.OK.value()) {
            Map dtoMap =  (Map) (result.getBody().getResponse());
            // An empty result is treated like a failed call, so requesting enum keys the service
            // does not know stops the whole build with NUM_500_0096.
            if (CollectionUtils.isEmpty(dtoMap)) {
                throw BusinessException.create(ErrorCodeEnum.NUM_500_0096.getErrCode(), "未找到元数据");
            }
            String dictJson = JsonUtils.objectToString(dtoMap);
            // The cast is unchecked: parsing into a raw Map.class gives the lists no element type,
            // which is why getCellTypeContainers re-serializes each entry before reading it as a
            // Dictionary list.
            Map<String, List<Dictionary>> dictionaryMaps = (Map<String, List<Dictionary>>) JsonUtils.jsonToObject(dictJson,
                    Map.class);
            return dictionaryMaps;
        } else {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0096.getErrCode(), "未找到元数据");
        }
    }

    /**
     * 根据actionId获取表头
     *
     * @param actionId   源数据Id
     * @param userToken  用户令牌
     * @param locale     用户语种
     */
    public List<Map> getHeaders(String actionId, String userToken, String locale) {
        // Fetches the action metadata and delegates to the DTO overload below.
        GetActionLocaleResponseDTO getActionLocaleResponseDTO = getActionMetaData(actionId, userToken, locale);
        return getHeaders(getActionLocaleResponseDTO);
    }

    /**
     * Reads only the first request parameter's fields and turns each into a two-entry map in field
     * order; e.g. a field named qty described as Quantity becomes {key=qty, name=Quantity}.
     */
    public List<Map> getHeaders(GetActionLocaleResponseDTO getActionLocaleResponseDTO) {
        ApiDataFieldLocaleMetadataDTO apiDataFieldLocaleMetadataDTO = getActionLocaleResponseDTO.getRequest()
                .getParameters().get(0);

        List<Map> headers = new LinkedList<>();
        apiDataFieldLocaleMetadataDTO.getField().forEach(item -> {
            Map header = new HashMap(2);
            header.put(HEADER_KEY, item.getData_name());
            header.put(HEADER_NAME, item.getDescription());
            headers.add(header);
        });
        return headers;
    }

    /**
     * Fills two outputs from the response data fields: each data name is appended to the caller's
     * keyList in field order, while the returned map gives the description by name. A repeated
     * name appears twice in keyList but keeps only the last description in the map.
     */
    public Map<String, String> getResponseHeaders(GetActionLocaleResponseDTO getActionLocaleResponseDTO, List<String> keyList) {
        ApiDataFieldLocaleMetadataDTO apiDataFieldLocaleMetadataDTO =
                getActionLocaleResponseDTO.getResponse().getData();
        Map<String, String> headerMap = new HashMap<>();
        apiDataFieldLocaleMetadataDTO.getField().forEach(item -> {
            keyList.add(item.getData_name());
            headerMap.put(item.getData_name(), item.getDescription());
        });

        return headerMap;
    }

    @Autowired
    AbtService abtService;

    /**
     * Passes a null DownloadTemplateDTO to the full overload.
     */
    public void downloadTemplate(String actionId, String token, String locale,
                                 String fileName,
                                 HttpServletResponse response) {
        downloadTemplate(actionId, token, locale, fileName, null, response);
    }

    public void downloadTemplate(String actionId, String token, String locale,
                                 String fileName, DownloadTemplateDTO downloadTemplateDTO,
                                 HttpServletResponse response) {
        // Headers are set before the template is fetched, so they are already on the response even
        // when no bytes are written later.
        response.setContentType(ExcelTypeEnum.XLSX.value());
        try {
            // A non-empty name is URL-encoded as UTF-8, which turns spaces into "+", e.g. "a b"
            // gives filename=a+b.xlsx; a null or empty name gives template.xlsx.
            response.addHeader("Content-Disposition","attachment;filename=" +
                    (StringUtils.isEmpty(fileName) ? TEMPLATE_NAME : URLEncoder.encode(fileName, "UTF-8")) + EXCEL_SUFFIX);
        } catch (UnsupportedEncodingException e) {
            log.warn("文件名转义失败");
            response.addHeader("Content-Disposition", "attachment;filename=" + TEMPLATE_NAME + EXCEL_SUFFIX);
        }
        // Exposing Content-Disposition lets browser scripts on another origin read the file name
        // under CORS.
        response.addHeader("Access-Control-Expose-Headers", "Content-Disposition");
        // 获取文件流
        byte[] fileBytes = abtService.downloadTemplate(actionId, token, locale, downloadTemplateDTO);
        // 如果文件流为空，直接返回
        if (null == fileBytes || fileBytes.length == 0) {
            log.error("下载的模板文件流为空！");
            return;
        }
        // 将文件流统一写入response的输出流中
        try (ServletOutputStream out = response.getOutputStream()) {
            out.write(fileBytes, 0, fileBytes.length);
            out.flush();
        } catch (Exception e) {
            log.error("下载模板失败", e);
        }
        return;
    }

    /**
     * Builds a separate sheet for an array-typed object column, named from the parent's key and
     * description, whose columns are the container's children. The children flagged as business
     * keys become the list handed down for the child sheet's own nested arrays, and
     * excelHelper.addBkContainer receives the children with the parent's business-key list before
     * the header is written.
     */
    private void createChildSheet(XSSFWorkbook wb, List<CellTypeContainer> businessKeyContainer, CellTypeContainer cellTypeContainerMain, String locale, Set<String> requiredFields) {
        String mainKey = cellTypeContainerMain.getKeyName();
        String mainKeyDescription = cellTypeContainerMain.getKeyDescription();

        Sheet sheet = wb.createSheet(ExcelHelper.getSheetName(mainKey, mainKeyDescription, false));
        List<CellTypeContainer> cellTypes = cellTypeContainerMain.getChildren();
        List<CellTypeContainer> childBusinessKeyContainerList = getBusinessKeyContainer(cellTypes);

        excelHelper.addBkContainer(cellTypes, businessKeyContainer);
        createSheetHeader(wb, sheet, childBusinessKeyContainerList, cellTypes, locale, requiredFields);
    }

    private void createSheetHeader(XSSFWorkbook wb, Sheet sheet, List<CellTypeContainer> businessKeyContainer, List<CellTypeContainer> cellTypes, String locale, Set<String> requiredFields) {
        // One data format serves all columns, while a new cell style is created per column so each
        // column's default style stays independent.
        XSSFDataFormat format = wb.createDataFormat();
        int index = 0;
        // First pass: attach a validation rule and, where needed, a default column style to each
        // column. Every rule call receives 2 and 65536 with the current column index twice; row 2
        // is the first row below the two header rows written in the second pass.
        for (int i = 0; i < cellTypes.size(); i++) {
            MetaDataType metaDataType = cellTypes.get(i).getProtoType();
            CellTypeContainer cellTypeContainer = cellTypes.get(i);
            XSSFCellStyle style = wb.createCellStyle();
            switch (metaDataType) {
                case STRING:
                    // A string column with a declared precision passes its first value, e.g. 50
                    // for [50], to the length rule. The "@" format makes the column text, so typed
                    // values such as 00123 keep their leading zeros.
                    if (null != cellTypeContainer.getPrecision() && cellTypeContainer.getPrecision().length != 0) {
                        ExcelUtil.excelRuleStringLength(locale, sheet, 0, cellTypeContainer.getPrecision()[0], 2, 65536,
                                index, index);
                    }
                    style.setDataFormat(format.getFormat("@"));
                    sheet.setDefaultColumnStyle(index, style);
                    break;
                case NUMBER:
                    ExcelUtil.excelRuleIsNumber(locale, sheet, 2, 65536, index, index);
                    break;
                case DATE:
                    // The pattern from parseDateFormat, e.g. yyyy-MM-dd, serves both as the
                    // display format and as the pattern handed to the date rule, which also
                    // receives 1720-01-01 and an empty string.
                    style.setDataFormat(format.getFormat(cellTypeContainer.getDateFormat()));
                    sheet.setDefaultColumnStyle(index, style);
                    ExcelUtil.excelRuleDateFormat(locale, sheet, "1720-01-01", "", cellTypeContainer.getDateFormat(), 2, 65536, index, index);
                    break;
                case OBJECT:
                    // An array object in a sheet with business keys spills into its own child
                    // sheet, and index is decremented so the next column reuses this slot after
                    // the increment below; e.g. columns a, items(array), b put b at index 1.
                    if (cellTypeContainer.getArray() == true) {
                        if (!CollectionUtils.isEmpty(businessKeyContainer)) {
                            createChildSheet(wb, businessKeyContainer, cellTypeContainer, locale, requiredFields);
                            index--;
                        }
                    }

                    // OBJECT containers get their listEnum from parseListEnum(item), so the select
                    // rule is added only when that list is non-empty.
                    if (null != cellTypeContainer.getListEnum()  && cellTypeContainer.getListEnum().length != 0) {
                        ExcelUtil.excelRuleSelect(locale, sheet, cellTypeContainer.getListEnum(), 2, 65536, index, index);
                    }
                    break;
                case BOOLEAN:
                    // Boolean columns always get a select rule; getCellTypeContainers gives them
                    // TRUE and FALSE unless a dictionary turned them into ENUM.
                    ExcelUtil.excelRuleSelect(locale, sheet, cellTypeContainer.getListEnum(), 2, 65536, index, index);
                    break;
                case ENUM:
                    if (null != cellTypeContainer.getListEnum() && cellTypeContainer.getListEnum().length != 0) {
                        ExcelUtil.excelRuleSelect(locale, sheet, cellTypeContainer.getListEnum(), 2, 65536, index, index);
                    }
                    break;
                default:
                    break;
            }
            index++;
        }

        // Second pass: row 0 holds the display description and row 1 the field key name for every
        // non-array column, numbered without gaps.
        Row headRow1 = sheet.createRow(0);
        Row headRow2 = sheet.createRow(1);
        index = 0;

        for (int i = 0; i < cellTypes.size(); i++) {
            if (cellTypes.get(i).getArray() != true) {
                Cell cell1 = headRow1.createCell(index);
                Cell cell2 = headRow2.createCell(index);

                // Required fields get ExcelUtil.addRequiredMark applied to their description; the
                // key row is the same either way.
                if (!CollectionUtils.isEmpty(requiredFields) && requiredFields.contains(cellTypes.get(i).getKeyName())) {
                    cell1.setCellValue(ExcelUtil.addRequiredMark(wb, cellTypes.get(i).getKeyDescription()));
                    cell2.setCellValue(cellTypes.get(i).getKeyName());
                } else {
                    cell1.setCellValue(cellTypes.get(i).getKeyDescription());
                    cell2.setCellValue(cellTypes.get(i).getKeyName());
                }

                index++;
            }
        }
    }

    /**
     * Returns, in original order, the containers whose business-key flag is set.
     */
    private List<CellTypeContainer> getBusinessKeyContainer(List<CellTypeContainer> cellTypes) {
        List<CellTypeContainer> cellTypeContainers = new LinkedList<>();
        for (CellTypeContainer cellType : cellTypes) {
            if (cellType.getBusinessKey() == true) {
                cellTypeContainers.add(cellType);
            }
        }
        return cellTypeContainers;
    }


    /**
     * Turns metadata fields into CellTypeContainers in field order. All enum keys of this level
     * are gathered, nulls removed, and fetched in one getDictByKeyList call; array objects recurse
     * into their own fields with depth + 1, so each nested level issues its own dictionary
     * request.
     */
    public List<CellTypeContainer> getCellTypeContainers(List<ApiDataFieldLocaleMetadataDTO> field, String token,
                                                         String securityToken, String locale, int depth) {
        List<CellTypeContainer> cellTypes = new LinkedList<>();
        List<String> keyList = field.stream().map(ApiDataFieldLocaleMetadataDTO::getEnum_key).collect(Collectors.toList());
        keyList.removeAll(Collections.singleton(null));
        Map<String, List<Dictionary>> dictionaryMap = getDictByKeyList(keyList, token, securityToken, locale);

        field.forEach(item -> {
            CellTypeContainer cellTypeContainer;
            // data_type is upper-cased and must name a MetaDataType constant, e.g. "datetime"
            // becomes DATETIME; Enum.valueOf throws IllegalArgumentException for any other name.
            switch (MetaDataType.valueOf(item.getData_type().toUpperCase())) {
                case STRING:
                    cellTypeContainer = new CellTypeContainer();
                    // A field whose enum key has an entry in the dictionary map becomes an ENUM
                    // column with a "code.value" dropdown; the raw map value is re-serialized to
                    // get Dictionary objects.
                    if (null != item.getEnum_key() && null != dictionaryMap.get(item.getEnum_key())) {
                        cellTypeContainer.setProtoType(MetaDataType.ENUM);
                        cellTypeContainer.setCellType(CellType.STRING);
                        List<Dictionary> dictionaries = JsonUtils.jsonToListObject(JsonUtils.objectToString(dictionaryMap.get(item.getEnum_key())), Dictionary.class);
                        String[] listEnum = parseListEnum(dictionaries);
                        cellTypeContainer.setListEnum(listEnum);
                        cellTypeContainer.setDictionaries(dictionaries);
                    } else {
                        // Without a dictionary the field stays STRING and carries its parsed
                        // precision.
                        cellTypeContainer = new CellTypeContainer();
                        cellTypeContainer.setProtoType(MetaDataType.STRING);
                        cellTypeContainer.setCellType(CellType.STRING);
                        int[] precision = parsePrecision(item);
                        cellTypeContainer.setPrecision(precision);
                    }
                    break;
                case NUMBER:
                case NUMERIC:
                    cellTypeContainer = new CellTypeContainer();
                    if (null != item.getEnum_key() && null != dictionaryMap.get(item.getEnum_key())) {
                        cellTypeContainer.setProtoType(MetaDataType.ENUM);
                        cellTypeContainer.setCellType(CellType.STRING);
                        List<Dictionary> dictionaries = JsonUtils.jsonToListObject(JsonUtils.objectToString(dictionaryMap.get(item.getEnum_key())), Dictionary.class);
                        String[] listEnum = parseListEnum(dictionaries);
                        cellTypeContainer.setListEnum(listEnum);
                        cellTypeContainer.setDictionaries(dictionaries);
                    } else {
                        // NUMBER and NUMERIC both end here; without a dictionary the column keeps
                        // a NUMERIC cell type and its parsed precision.
                        cellTypeContainer.setProtoType(MetaDataType.NUMBER);
                        cellTypeContainer.setCellType(CellType.NUMERIC);
                        int[] precision = parsePrecision(item);
                        cellTypeContainer.setPrecision(precision);
                    }
                    break;
                case DATE:
                case DATETIME:
                case TIME:
                    cellTypeContainer = new CellTypeContainer();
                    // DATE, DATETIME and TIME all collapse to prototype DATE; only the pattern
                    // from parseDateFormat tells them apart.
                    cellTypeContainer.setProtoType(MetaDataType.DATE);
                    cellTypeContainer.setCellType(CellType.STRING);
                    String dateFormat = parseDateFormat(item);
                    cellTypeContainer.setDateFormat(dateFormat);
                    break;
                case OBJECT: {
                    cellTypeContainer = new CellTypeContainer();
                    // Only an array object gets children, built from its nested fields; a
                    // non-array object has none.
                    if (item.getIs_array() == true) {
                        List<CellTypeContainer> cellTypeContainers = getCellTypeContainers(item.getField(),
                                token, securityToken, locale, depth + 1);
                        cellTypeContainer.setChildren(cellTypeContainers);
                    }
                    cellTypeContainer.setProtoType(MetaDataType.OBJECT);
                    cellTypeContainer.setCellType(CellType.STRING);
                    String[] listEnum = parseListEnum(item);
                    cellTypeContainer.setListEnum(listEnum);
                    break;
                }
                case BOOLEAN:
                    cellTypeContainer = new CellTypeContainer();
                    if (null != item.getEnum_key() && null != dictionaryMap.get(item.getEnum_key())) {
                        cellTypeContainer.setProtoType(MetaDataType.ENUM);
                        cellTypeContainer.setCellType(CellType.STRING);
                        List<Dictionary> dictionaries = JsonUtils.jsonToListObject(JsonUtils.objectToString(dictionaryMap.get(item.getEnum_key())), Dictionary.class);
                        String[] listEnum = parseListEnum(dictionaries);
                        cellTypeContainer.setListEnum(listEnum);
                        cellTypeContainer.setDictionaries(dictionaries);
                    } else {
                        // A boolean without a dictionary gets the fixed TRUE/FALSE dropdown.
                        cellTypeContainer.setProtoType(MetaDataType.BOOLEAN);
                        cellTypeContainer.setCellType(CellType.STRING);
                        String[] enums = parseBooleanListEnum();
                        cellTypeContainer.setListEnum(enums);
                    }
                    break;
                default:
                    // Any other type gets only a STRING cell type and no prototype.
                    cellTypeContainer = new CellTypeContainer();
                    cellTypeContainer.setCellType(CellType.STRING);
                    break;
            }
            // These attributes are copied from the field for every branch: business-key and array
            // flags, key name and description.
            cellTypeContainer.setBusinessKey(item.getIs_businesskey());
            cellTypeContainer.setArray(item.getIs_array());
            cellTypeContainer.setKeyName(item.getData_name());
            cellTypeContainer.setKeyDescription(item.getDescription());
            cellTypes.add(cellTypeContainer);
        });

        return cellTypes;
    }

    /**
     * Formats each entry as code, dot, value, e.g. code 1 with value Open gives "1.Open". An empty
     * dictionary is rejected with NUM_500_0100, since a dropdown needs at least one choice.
     */
    private String[] parseListEnum(List<Dictionary> dictionaries) {
        List<String> select = dictionaries.stream().map(d -> d.getCode() + "." + d.getValue()).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(select)) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0100.getErrCode(), "下拉字典不能为空");
        }
        return select.toArray(new String[0]);
    }

    /**
     * Builds cell descriptions for the response data fields, keyed by field name, with no security
     * token and depth 1. An empty field list is rejected with NUM_500_0102, and Collectors.toMap
     * throws IllegalStateException if two fields share a name.
     */
    public Map<String, CellTypeContainer> getResponseCellTypeContainers(GetActionLocaleResponseDTO getActionLocaleResponseDTO, String token, String locale) {
        ApiDataFieldLocaleMetadataDTO apiDataFieldLocaleMetadataDTO =
                getActionLocaleResponseDTO.getResponse().getData();
        if (CollectionUtils.isEmpty(apiDataFieldLocaleMetadataDTO.getField())) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0102.getErrCode(), "元数据出参为空");
        }

        List<String> keyList =
                apiDataFieldLocaleMetadataDTO.getField().stream().map(ApiDataFieldLocaleMetadataDTO::getEnum_key).collect(Collectors.toList());
        keyList.removeAll(Collections.singleton(null));
        List<CellTypeContainer> cellTypeContainers = getCellTypeContainers(apiDataFieldLocaleMetadataDTO.getField(),
                token, null, locale, 1);
        Map<String, CellTypeContainer> cellTypeContainerMap =
                cellTypeContainers.stream().collect(Collectors.toMap(CellTypeContainer::getKeyName, Function.identity()));
        // Lookup maps are added only after all containers, including children, have been built.
        parseCellTypeContainerMapDict(cellTypeContainerMap);
        return cellTypeContainerMap;
    }

    /**
     * For each top-level container and each of its direct children that has dictionaries, builds a
     * code-to-value map that keeps the first value when a code repeats; e.g. 1 to Open followed by
     * 1 to Closed keeps Open. Grandchildren are not visited.
     */
    private void parseCellTypeContainerMapDict(Map<String, CellTypeContainer> cellTypeContainerMap) {
        cellTypeContainerMap.forEach((k, v) -> {
            if (!CollectionUtils.isEmpty(v.getDictionaries())) {
                Map<String, String> dictMap = v.getDictionaries().stream().collect(Collectors.toMap(Dictionary::getCode, Dictionary::getValue, (entity1, entity2) -> entity1));
                v.setDictMap(dictMap);
            }

            if (!CollectionUtils.isEmpty(v.getChildren())) {
                v.getChildren().forEach(item -> {
                    if (!CollectionUtils.isEmpty(item.getDictionaries())) {
                        Map<String, String> dictMapInner = item.getDictionaries().stream().collect(Collectors.toMap(Dictionary::getCode, Dictionary::getValue, (entity1, entity2) -> entity1));
                        item.setDictMap(dictMapInner);
                    }
                });
            }
        });
    }

    /**
     * Fixed choices for boolean columns without a dictionary.
     */
    private String[] parseBooleanListEnum() {
        return new String[]{"TRUE", "FALSE"};
    }

    private String[] parseListEnum(ApiDataFieldLocaleMetadataDTO item) {
        return null;
    }

    /**
     * Maps the upper-cased data type to a Java date pattern: DATE gives yyyy-MM-dd, DATETIME gives
     * yyyy-MM-dd HH:mm:ss, TIME gives HH:mm:ss, and any other type falls back to yyyy-MM-dd.
     */
    private String parseDateFormat(ApiDataFieldLocaleMetadataDTO item) {
        MultiLanguageDTO multiLanguageDTO = null;
        if (null == multiLanguageDTO) {
            switch (MetaDataType.valueOf(item.getData_type().toUpperCase())) {
                case DATE:
                    return "yyyy-MM-dd";
                case DATETIME:
                    return "yyyy-MM-dd HH:mm:ss";
                case TIME:
                    return "HH:mm:ss";
                default:
                    return "yyyy-MM-dd";
            }
        }
        String locale = LocaleContextHolder.getLocale().toString();
        switch (locale) {
            case "zh_TW":
                return multiLanguageDTO.getZh_TW();
            case "zh_CN":
                return multiLanguageDTO.getZh_CN();
            case "en_US":
                return multiLanguageDTO.getEn();
            default:
                return multiLanguageDTO.getZh_CN();

        }
    }

    /**
     * Parses the precision text. With a comma, the part between "(" and ")" is split, e.g.
     * "(10,2)" gives [10, 2] and "(10,null)" gives an empty array; without a comma the whole text
     * is read as one integer, e.g. "50" gives [50]. Null or empty precision gives an empty array.
     */
    private int[] parsePrecision(ApiDataFieldLocaleMetadataDTO metadataDTO) {
        if (!StringUtils.isEmpty(metadataDTO.getPrecision())) {
            String precision = metadataDTO.getPrecision();
            if (StringUtils.isEmpty(precision)) {
                return new int[0];
            }
            if (precision.indexOf(",") != -1) {
                String[] values = precision.substring(precision.indexOf("(") + 1,
                        precision.indexOf(")")).split(",");

                if (StringUtils.isEmpty(values[0]) || StringUtils.isEmpty(values[1])
                        || "null".equals(values[0]) || "null".equals(values[1])) {
                    return new int[0];
                }

                int[] precisionValue = new int[]{Integer.valueOf(values[0]), Integer.valueOf(values[1])};
                return precisionValue;
            } else {
                int[] precisionValue = new int[]{Integer.valueOf(precision)};
                return precisionValue;
            }
        }
        return new int[0];
    }

}
