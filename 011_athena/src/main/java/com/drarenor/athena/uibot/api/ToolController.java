/*
 * Exposes maintenance HTTP endpoints under /api/tool/. They change logback levels at runtime,
 * reshape the two-level rot_category tree from uploaded Excel sheets, and manually trigger word
 * scheduler jobs and rule exports. The category endpoints read the first sheet and skip its header
 * row. They turn each row into SQL text that runs through RotCategoryMapper.userDefinedSql inside
 * one transaction. Category names are stored as a JSON-like string built from NAME, and rows are
 * found with a LIKE on the NAME_CN fragment, so both constants and the substring parsing in
 * importAdjustCategory must keep the same key order and spacing.
 */
package com.drarenor.athena.uibot.api;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.uibot.config.EnhancedWordScheduler;
import com.drarenor.athena.uibot.config.FetchTagScheduler;
import com.drarenor.athena.uibot.designering.service.DesignerViewWordsService;
import com.drarenor.athena.uibot.domain.word.RotCategory;
import com.drarenor.athena.uibot.mapper.RotCategoryMapper;
import com.drarenor.athena.uibot.service.WordService;
import com.drarenor.athena.uibot.util.ResponseWrapper;
import com.google.common.collect.Lists;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@RestController
@RequestMapping(value = "/api/tool/")
public class ToolController {

    /**
     * Serves both the wrapper-based queries and the raw SQL strings passed to userDefinedSql,
     * whose int results are summed as affected-row counts.
     */
    @Resource
    private RotCategoryMapper rotCategoryMapper;

    @Resource
    private DesignerViewWordsService designerViewWordsService;

    @Resource
    private EnhancedWordScheduler enhancedWordScheduler;

    @Resource
    private FetchTagScheduler fetchTagScheduler;

    @Resource
    private WordService wordService;

    @GetMapping(value = "/logback/test")
    public String test() {
        // Writes one line at each of four levels while the response body stays the same, so the
        // lines that reach the output show the current effective threshold.
        log.error("====== error");
        log.warn("====== warn");
        log.info("====== info");
        log.debug("====== debug");

        return "success";
    }


    @GetMapping(value = {"/logback/{level}/{packageName}", "/logback/{level}"})
    public String updateLogbackLevel(@PathVariable("level") String level,
                                     @PathVariable(value = "packageName", required = false) String packageName) {
        // The cast holds only when logback is the SLF4J backend; any other backend makes it throw
        // ClassCastException.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Without a package segment the second mapping applies and the change goes to the root
        // logger, which every logger without its own level inherits.
        if (StringUtils.isEmpty(packageName)) {
            packageName = "root";
        }

        // Logback's Level.valueOf falls back to DEBUG for an unrecognized name instead of
        // throwing.
        loggerContext.getLogger(packageName).setLevel(Level.valueOf(level));
        return "success";
    }


    @SneakyThrows
    @PostMapping(value = "/word/orderTag/import")
    public ResponseEntity<BaseResultDTO<Integer>> importWordOrderTag(@RequestParam(value = "file") MultipartFile excel) {
        // Parsing and persistence happen in the service; its count is wrapped unchanged.
        return ResponseWrapper.ok(designerViewWordsService.importWordOrderTag(excel));
    }

    @SneakyThrows
    @PostMapping(value = "/word/orderTag/category/import")
    public ResponseEntity<BaseResultDTO<Integer>> importWordOrderTagCategory(@RequestParam(value = "file") MultipartFile excel) {
        return ResponseWrapper.ok(designerViewWordsService.importWordOrderTagCategory(excel));
    }

    @SneakyThrows
    @PostMapping(value = "/word/category/updateName")
    @Transactional
    public ResponseEntity<BaseResultDTO<Integer>> updateWordCategoryName(@RequestParam(value = "file") MultipartFile excel) {
        // Columns 1 and 2 of the first sheet hold the simplified level-1 and level-2 names, 3 and
        // 4 their traditional forms, and 5 and 6 their English forms; column 0 is not read.
        InputStream inputStream = excel.getInputStream();
        ExcelReader reader = ExcelUtil.getReader(inputStream);
        final List<Sheet> sheets = reader.getSheets();
        final Sheet sheet1 = sheets.get(0);
        // getLastRowNum is a zero-based index, so adding one gives an exclusive bound; the loop
        // starts at 1 to skip the header.
        final int lastRowNum = sheet1.getLastRowNum() + 1;

        int count = 0;
        for (int i = 1; i < lastRowNum; i++) {
            Row row = sheet1.getRow(i);
            // Gaps in the sheet come back as null rows and are skipped.
            if (row == null) {
                continue;
            }
            String level1 = cellValue(row, 1);
            String level2 = cellValue(row, 2);
            // A row can update a level-1 name, a level-2 name, or both; an empty cell skips that
            // level.
            if (StringUtils.isNotEmpty(level1)) {
                String level1Fan = cellValue(row, 3);
                String level1Eng = cellValue(row, 5);
                // NAME takes traditional, simplified, then English, e.g. ("A","B","C") gives
                // {"zh_TW": "A","zh_CN": "B","en_US": "C"}.
                String name = String.format(NAME, level1Fan, level1, level1Eng);

                String sqlFormat = "update rot_category set name='{}' where level=1 and name like '%{}%'";
                // Matching on the NAME_CN fragment, with its quotes and commas, selects rows whose
                // simplified name equals the cell exactly. Every matching level-1 row is
                // overwritten, and the affected count is added.
                String sql = StrUtil.format(sqlFormat, escapeSql(name), escapeLike(String.format(NAME_CN, level1)));
                count += rotCategoryMapper.userDefinedSql(sql);
            }

            if (StringUtils.isNotEmpty(level2)) {
                String level2Fan = cellValue(row, 4);
                String level2Eng = cellValue(row, 6);
                String name = String.format(NAME, level2Fan, level2, level2Eng);

                String sqlFormat = "update rot_category set name='{}' where level=2 and name like '%{}%'";
                String sql = StrUtil.format(sqlFormat, escapeSql(name), escapeLike(String.format(NAME_CN, level2)));
                count += rotCategoryMapper.userDefinedSql(sql);
            }
        }

        // The logged total is the bound minus the header, so it includes null rows that were
        // skipped.
        log.info("Total row: {}, update count: {}", (lastRowNum - 1), count);

        return ResponseWrapper.ok(count);
    }


    /**
     * <pre><code>
     * 根据导入的excel调整一级、二级分类：
     *
     * 1. 文件中的二级分类均已存在时，删除数据库中多余的二级分类；
     * 2. 二级分类有差异时，为其生成新编码，并更新关联的词条分类；
     * 3. 数据库中不存在的一级分类，连同其二级分类一并新增。
     * </code></pre>
     */
    @PostMapping(value = "/word/adjustCategory/import")
    @Transactional
    public ResponseEntity<BaseResultDTO<Integer>> importAdjustCategory(@RequestParam(value = "file") MultipartFile excel) {
        try {
            // Same text as NAME_CN; it finds the level-1 row whose simplified name equals the
            // file's level-1 name.
            String nameFormat = ",\"zh_CN\": \"%s\",";

            /*
             * collect category one and two from file
             */
            Map<String, List<String>> categoryFromExcel = collectCategoryFromExcel(excel);

            /*
             * 整理二级分类的更新关系
             */
            // count diff cate two
            int countDiff2 = 0;
            // cate2_xxx1 => cate2_xxx2
            Map<String, String> cate2CodeMap = new LinkedHashMap<>();
            // 文件存在，但数据库不存在的分类数据
            Map<String, List<String>> newCategoryMap = new HashMap<>();
            // cate2 codes to delete
            List<String> removeCate2CodeList = Lists.newArrayList();

            // Each level-1 name from the file ends one of three ways: it is queued for insertion,
            // its surplus children are queued for deletion, or its children are re-coded and
            // extended. MyBatis-Plus selectOne raises an error if more than one level-1 row
            // matches.
            for (Map.Entry<String, List<String>> entry : categoryFromExcel.entrySet()) {
                String cate1 = entry.getKey();
                List<String> cate2List = entry.getValue();

                // cate1_xxx数据库查询
                RotCategory rotCategory1 = rotCategoryMapper.selectOne(Wrappers.<RotCategory>lambdaQuery(RotCategory.class)
                        .eq(RotCategory::getLevel, 1)
                        .like(RotCategory::getName, String.format(nameFormat, cate1)));

                // 若一级分类数据在数据库中找不到，新增该分类数据
                if (rotCategory1 == null) {
                    // Unknown level-1 names are inserted with all their children, after the
                    // updates and deletes have run.
                    newCategoryMap.put(cate1, cate2List);
                    continue;
                }

                // cate2_xxx数据库查询
                List<RotCategory> childCategoryList = rotCategoryMapper.selectList(Wrappers.<RotCategory>lambdaQuery(RotCategory.class)
                        .eq(RotCategory::getParentCode, rotCategory1.getCode()));

                // The substring skips the 9 characters of "zh_CN": plus the opening quote, and
                // stops one before ,"en_US" to drop the closing quote: {"zh_TW": "A","zh_CN":
                // "B","en_US": "C"} yields B. Collectors.toMap throws when two children share a
                // simplified name.
                Map<String, RotCategory> oriNameMap = childCategoryList.stream()
                        .collect(Collectors.toMap(ele -> {
                            String name = ele.getName();
                            return name.substring(name.indexOf("\"zh_CN\": ") + 10, name.indexOf(",\"en_US\"") - 1);
                        }, Function.identity()));

                // Kept as a list apart from the map because it is later edited with removeAll and
                // compared in order with the file's list.
                List<String> oriNameList = childCategoryList.stream()
                        .map(RotCategory::getName)
                        .map(name -> name.substring(name.indexOf("\"zh_CN\": ") + 10, name.indexOf(",\"en_US\"") - 1))
                        .collect(Collectors.toList());

                // containsAll on this intersection is true only when every file name already
                // exists under the parent.
                List<String> intersection = Lists.newArrayList(CollUtil.intersectionDistinct(oriNameList, cate2List));

                // 文件中的二级分类均已存在于数据库，删除多余的二级分类
                if (intersection.containsAll(cate2List)) {
                    // In that case, database children absent from the file are queued for deletion
                    // and no codes change. For example, database [X,Y,Z] and file [X,Y] queues Z's
                    // code.
                    oriNameList.removeAll(cate2List);
                    removeCate2CodeList.addAll(oriNameList.stream()
                            .map(oriNameMap::get)
                            .map(RotCategory::getCode)
                            .collect(Collectors.toSet()));
                    continue;
                }

                // 数据有差异才执行下面的操作
                if (!cate2List.equals(oriNameList)) {
                    // 调整后二级分类的差异值
                    countDiff2 += cate2List.size();
                    // 记录差异点信息
                    for (String cate2NameFromFile : cate2List) {
                        // 数据库中不存在的二级分类，新增到该一级分类下
                        if (!oriNameMap.containsKey(cate2NameFromFile)) {
                            // A file name with no match under the parent becomes a new level-2
                            // row, with that name in all three locales and a fresh snowflake code.
                            String nameCategory2 = String.format(NAME, cate2NameFromFile, cate2NameFromFile, cate2NameFromFile);
                            rotCategoryMapper.userDefinedSql(String.format(INSERT_CATEGORY, "cate2_" + SnowflakeIdWorker.getInstance().newId(),
                                    rotCategory1.getCode(), escapeSql(nameCategory2), "2"));
                            continue;
                        }
                        // Existing children named in the file keep their row but get a new code,
                        // collected so that the rename and the word_category links change together
                        // later. Database children missing from the file are left as they are in
                        // this branch.
                        String oriCode = oriNameMap.get(cate2NameFromFile).getCode();
                        String newCode = "cate2_" + SnowflakeIdWorker.getInstance().newId();
                        cate2CodeMap.put(oriCode, newCode);
                    }
                }
            }

            /*
             * 更新二级分类编码及关联的词条分类
             */
            String sqlFormat = "UPDATE rot_category SET code='%s' WHERE code ='%s';";
            // Each re-coded child also moves its word_category links, and word_category_id is
            // rebuilt as word_code, underscore, new code, e.g. W1_cate2_123.
            String updateWordCategory = "UPDATE word_category SET word_category_id=CONCAT(`word_code`,'_','%s'),category_code='%s' WHERE category_code='%s';";
            // The LinkedHashMap keeps the order in which re-coded children were found, and each
            // old code gets exactly one pair of updates.
            cate2CodeMap.forEach((oriCode, newCode) -> {
                String sql = String.format(sqlFormat, newCode, oriCode);
                rotCategoryMapper.userDefinedSql(sql);
                sql = String.format(updateWordCategory, newCode, newCode, oriCode);
                rotCategoryMapper.userDefinedSql(sql);
            });
            log.info("Success update category and wordCategory");

            /*
             * 删除原有二级分类
             */
            // del sql
            String sqlDeleteFormat = "DELETE FROM rot_category WHERE code ='%s';";
            // delete category two
            for (String removeCate2Code : removeCate2CodeList) {
                // Deletions run after re-coding; a parent's children are either re-coded or
                // trimmed, not both.
                String sql = String.format(sqlDeleteFormat, removeCate2Code);
                rotCategoryMapper.userDefinedSql(sql);
            }
            log.info("Delete category: {}", removeCate2CodeList.size());

            // 删除一级分类数据
            rotCategoryMapper.userDefinedSql("DELETE FROM rot_category WHERE code ='cate1_541005293208128';");
            rotCategoryMapper.userDefinedSql("DELETE FROM rot_category WHERE code ='cate1_535702095110720';");

            /*
             * 新增新分类记录
             */
            AtomicInteger count = new AtomicInteger();
            // Level-1 rows get an empty parent_code, and each child takes the freshly generated
            // level-1 code as its parent.
            newCategoryMap.forEach((cate1, cate2List) -> {
                // level 1
                String codeCategory1 = "cate1_" + SnowflakeIdWorker.getInstance().newId();
                String parentCategory = "";
                String nameCategory = String.format(NAME, cate1, cate1, cate1);
                String levelCategory = "1";
                String sql = String.format(INSERT_CATEGORY, codeCategory1, parentCategory, escapeSql(nameCategory), levelCategory);
                rotCategoryMapper.userDefinedSql(sql);

                // level 2
                for (String cate2 : cate2List) {
                    String codeCategory2 = "cate2_" + SnowflakeIdWorker.getInstance().newId();
                    parentCategory = codeCategory1;
                    String nameCategory2 = String.format(NAME, cate2, cate2, cate2);
                    String levelCategory2 = "2";
                    sql = String.format(INSERT_CATEGORY, codeCategory2, parentCategory, escapeSql(nameCategory2), levelCategory2);
                    rotCategoryMapper.userDefinedSql(sql);

                    // Counts only the level-2 rows inserted here, for the log line.
                    count.getAndIncrement();
                }
            });
            log.info("Success add category, one: {}, two: {}", newCategoryMap.size(), count.get());

            // The result is countDiff2, the sum of file list sizes for parents whose children were
            // re-coded; e.g. a parent with three file names adds 3. Trimmed and newly inserted
            // parents add nothing.
            return ResponseWrapper.ok(countDiff2);
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * collect category from excel
     * <p>
     * [[名称,一级分类,二级分类]]
     */
    @SneakyThrows
    private Map<String, List<String>> collectCategoryFromExcel(MultipartFile excel) {
        // Rows are [name, level-1, level-2]; column 0 is ignored, and rows with fewer than three
        // cells are skipped.
        InputStream inputStream = excel.getInputStream();
        ExcelReader reader = ExcelUtil.getReader(inputStream);
        // 行数（包含头）
        final int rowCount = reader.getRowCount();

        // k: 一级分类， v：二级分类
        Map<String, List<String>> categoryMap = new LinkedHashMap<>();

        int count = 0;
        // 第一行为头，跳过
        for (int i = 1; i < rowCount; i++) {
            // getRowCount includes the header row, so indexes from 1 cover each data row.
            List<Object> row = reader.readRow(i);
            if (CollectionUtils.isEmpty(row) || row.size() < 3) {
                continue;
            }

            String cate1 = (String) row.get(1);
            String cate2 = (String) row.get(2);
            // The LinkedHashMap keeps level-1 names in first-seen order, and a level-2 name
            // repeated under the same parent is added again.
            categoryMap.putIfAbsent(cate1, Lists.newArrayList());
            categoryMap.get(cate1).add(cate2);
            // Counts accepted rows, which the console reports as the level-2 total even when names
            // repeat.
            ++count;
        }

        System.out.println("一级分类个数：" + categoryMap.size());
        System.out.println("二级分类个数：" + count);

        return categoryMap;
    }

    // 转义单引号，避免拼接SQL时被注入
    private static String escapeSql(String value) {
        // Doubles backslashes and single quotes so the value stays inside its '...' literal, e.g.
        // O'Brien becomes O''Brien; null passes through.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    // 转义LIKE通配符后再转义为SQL字面量
    private static String escapeLike(String value) {
        // Backslash-escapes LIKE wildcards first, then escapeSql doubles those backslashes for the
        // literal. So a_b becomes a\_b, then a\\_b, which a backslash-escaping literal reads back
        // as the pattern a\_b, matching a literal underscore.
        return value == null ? null : escapeSql(value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"));
    }

    private static String cellValue(Row row, int index) {
        Cell cell = row.getCell(index);
        // A missing cell reads as empty, which callers treat as skipping that level; numeric cells
        // make getStringCellValue throw.
        return cell == null ? "" : cell.getStringCellValue();
    }


    @GetMapping(value = "/word/enhance")
    public Boolean enhancedWord() {
        // Runs the job synchronously on the request thread, so true comes back only after it
        // finishes without throwing.
        enhancedWordScheduler.enhancedWord();
        return true;
    }

    @GetMapping(value = "/word/deviationCalculate")
    public Boolean deviationCalculate() {
        // Runs synchronously, like the enhance endpoint.
        enhancedWordScheduler.deviationCalculate();
        return true;
    }

    @GetMapping(value = "/word/tag/fetch")
    public Boolean fetchTag() {
        // Runs synchronously, like the enhance endpoint.
        fetchTagScheduler.fetchTag();
        return true;
    }

    @GetMapping(value = "/word/rule/export")
    public Boolean exportRuleCondition(HttpServletResponse response) {
        // The service writes the export into the servlet response.
        wordService.exportRuleCondition(response);
        return true;
    }

    @PostMapping("/word/rule/export/v2")
    public Boolean exportRuleConditionV2(@RequestParam("file") MultipartFile excel, HttpServletResponse response){
        // Like the first export, but driven by the uploaded workbook.
        wordService.exportRuleConditionV2(excel, response);
        return true;
    }

    /**
     * Placeholders are code, parent_code, name and level, all quoted; source 1, status 0 and both
     * user ids are fixed.
     */
    public static final String INSERT_CATEGORY = "INSERT INTO `rot_category` (`code`, `parent_code`,`name`, `level`, `source`, `status`, create_user_id, modify_user_id) VALUES ('%s', '%s', '%s', '%s', 1, 0, 'athenaAdmin', 'athenaAdmin');";

    /**
     * The substring parsing in importAdjustCategory depends on the key order zh_TW, zh_CN, en_US
     * and on having no spaces between pairs.
     */
    public static final String NAME = "{\"zh_TW\": \"%s\",\"zh_CN\": \"%s\",\"en_US\": \"%s\"}";

    /**
     * The surrounding quotes and commas make a LIKE on this fragment exact for the simplified
     * name, so "X" does not match a row named "XY".
     */
    public static final String NAME_CN = ",\"zh_CN\": \"%s\",";

}
