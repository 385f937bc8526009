/*
 * Checks generated SQL against a SQL Server database and moves SqlResult lists to and from files.
 * validateSqlExecute walks the results, validateSql rewrites each SELECT through
 * adaptSqlForValidation to fetch one row, runs it on its own connection and writes the outcome
 * back into the same SqlResult. writeTxt stores the list as indented JSON in sql_results.txt, and
 * covertTxt turns such a JSON array into a readable text report. removeAsClause is a separate
 * helper that strips a trailing column alias.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.utils;

import com.drarenor.athena.ai.generate.tools.e10.v8.parser.query.dto.SqlResult;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class SqlUtil {

    // SQL Server 数据库配置

    private static final String DB_URL = "jdbc:sqlserver://172.16.7.64:1433;databaseName=E10_80_KF;encrypt=false;trustServerCertificate=true";
    private static final String DB_USER = "E10";
    private static final String DB_PASSWORD = "<DB_PASSWORD>";

    /**
     * A relative name, so writeTxt creates or overwrites this file in the process's working
     * directory.
     */
    private static final String SQL_RESULTS = "sql_results.txt";
    static {
        // If the driver class is missing, the RuntimeException aborts class initialization, so
        // every method here, including the file and string helpers, then fails with
        // ExceptionInInitializerError.
        try {
            // 显式加载 SQL Server JDBC 驱动

            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            System.out.println("SQL Server JDBC 驱动加载成功");
        } catch (ClassNotFoundException e) {
            System.err.println("无法加载 SQL Server JDBC 驱动: " + e.getMessage());
            throw new RuntimeException("JDBC 驱动加载失败", e);
        }
    }




    /**
     * Expects the input file to hold a JSON array of objects, one block of text per object. A
     * missing key prints as "null".
     */
    public static void covertTxt(String inputFile,String outputFile) throws IOException {

        // 使用 ObjectMapper 读取 JSON 文件

        ObjectMapper objectMapper = new ObjectMapper();

        // 构造泛型集合类型

        CollectionType listType = objectMapper.getTypeFactory().constructCollectionType(List.class, Map.class);

        // 读取 JSON 文件内容到列表

        List<Map<String, Object>> queries = objectMapper.readValue(new File(inputFile), listType);

        // 创建一个字符串构建器来存储转换后的输出

        StringBuilder output = new StringBuilder();

        // 遍历每个 JSON 对象并格式化输出

        for (Map<String, Object> query : queries) {

            output.append("code: ").append(query.get("code")).append("\n");

            output.append("source: ").append(query.get("source")).append("\n");

            output.append("description: ").append(query.get("description")).append("\n");

            // The executionResult label is filled from the sqlExecutionResult key, the value that
            // validateSql stores.
            output.append("executionResult: ").append(query.get("sqlExecutionResult")).append("\n");

            output.append("error: ").append(query.get("error")).append("\n");

            output.append("returnFields: ").append(query.get("returnFields")).append("\n");

            // 处理 sqlExample 字段，还原转义的换行符

            String sql = String.valueOf(query.get("sqlExample"));

            // 将 "\r\n"、"\n" 和 "\t" 替换为实际的换行和制表符

            sql = sql.replace("\\r\\n", "\n").replace("\\n", "\n").replace("\\t", "\t");

            // Before this point the escaped \r\n pairs were turned into real newlines first, then
            // \n and \t; doing \n first would leave a literal backslash-r before each line break.
            output.append("sqlExample:\n").append(sql).append("\n");

            // Each object's block ends with a dashed separator and a blank line.
            output.append("--------------------------------------------------------------------------------\n\n");

        }

        // 将字符串内容写入txt文件

        Files.write(Paths.get(outputFile), output.toString().getBytes());

    }



    /**
     * Converts sql_results.txt in a fixed Windows workspace folder into sql_display.txt in the
     * same folder, the same work main does.
     */
    public static void covertTxt() throws IOException{
        String inputFile = "F:\\djworkspace\\ai-generate-tools\\sql_results.txt";
        String outputFile = "F:\\djworkspace\\ai-generate-tools\\sql_display.txt";
        //JSON文本转换显示
        covertTxt(inputFile,outputFile);
    }

    /**
     * Items whose sqlExample starts with ERROR are skipped and keep their existing execution
     * fields. A null sqlExample still reaches validateSql, which marks it as not executable. A
     * null list throws NullPointerException.
     */
    public static  void validateSqlExecute(List<SqlResult> sqlResults)  {

        System.out.println("SQL检测结果:");
        for (SqlResult result : sqlResults) {
            if(result.getSqlExample() == null || !result.getSqlExample().startsWith("ERROR")){
                validateSql(result);
            }
        }
    }

    /**
     * 验证SQL是否能在数据库中执行
     * 通过执行带TOP 1的SQL查询来验证，避免返回大量数据
     */
    private static void validateSql(SqlResult result) {

        // Blank SQL is recorded as not executable without touching the database.
        String sql = result.getSqlExample();
        if (sql == null || sql.trim().isEmpty()||sql.startsWith("ERROR")) {
            result.setSqlExecutionResult("不可执行：sql为空");
            result.setIsExecutionSuccess(false);
            return;
        }

        String testSql = adaptSqlForValidation(sql);

        // Each call opens and closes its own connection, so n results make n connections.
        // Try-with-resources closes the statement and connection on both the success and the
        // failure path.
        try (Connection conn = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
             PreparedStatement stmt = conn.prepareStatement(testSql)) {

            // 设置较短的超时时间
            stmt.setQueryTimeout(10); // 10秒超时

            // Success only means executeQuery returned without SQLException; rows are never read.
            // A statement that does not produce a result set makes executeQuery throw
            // SQLException, so it is reported as not executable.
            try (ResultSet rs = stmt.executeQuery()) {
                // 读取返回的列结构
                ResultSetMetaData metaData = rs.getMetaData();
                int columnCount = metaData.getColumnCount();

                // 只要SQL能正常执行就认为通过验证，不检查是否有数据行
                result.setSqlExecutionResult("可执行");
                result.setIsExecutionSuccess(true);
            }

        } catch (SQLException e) {
            // The code, driver message and full SQL go to stderr, and the message is stored in the
            // result. Exceptions other than SQLException propagate to the caller.
            System.err.println("---------------------------------------------------------------------------");
            System.err.println("SQL："+result.getCode()+"，验证失败,不可执行,错误信息:"+e.getMessage());
            System.err.println("失败SQL: ");
            System.err.println(sql);
            result.setSqlExecutionResult("不可执行："+e.getMessage());
            result.setIsExecutionSuccess(false);
        }
    }

    /**
     * 适配SQL用于验证，通过修改SELECT语句添加TOP 1来限制返回结果
     */
    private static String adaptSqlForValidation(String originalSql) {
        // 简单的SQL适配：在SELECT后添加TOP 1
        // 需要处理包括大小写的SELECT
        String sql = originalSql.trim();

        // 检查是否已经是SELECT语句
        if (sql.toUpperCase().startsWith("SELECT") &&
                !sql.toUpperCase().contains(" TOP ") &&
                !sql.toUpperCase().contains(" LIMIT ")) {

            // 找到SELECT关键字的位置
            int selectIndex = sql.toUpperCase().indexOf("SELECT");
            // This finds the first FROM anywhere in the upper-cased text. When there is no FROM
            // after SELECT, as in SELECT 1, the statement is returned unchanged.
            int fromIndex = sql.toUpperCase().indexOf("FROM");

            if (selectIndex >= 0 && fromIndex > selectIndex) {
                // 构建新的SQL，在SELECT后添加TOP 1
                StringBuilder adaptedSql = new StringBuilder();
                // 6 is the length of SELECT. For "select distinct a from t", the rest matches the
                // DISTINCT pattern, so insertIndex becomes 7 + 8 = 15 and the result is "select
                // distinct TOP 1  a from t". "SELECT a FROM t" becomes "SELECT TOP 1  a FROM t".
                int insertIndex = selectIndex + 6;
                // TOP must follow DISTINCT, so skip past it when present.
                if (sql.substring(insertIndex).matches("(?is)\\s+DISTINCT\\b.*")) {
                    insertIndex = sql.toUpperCase().indexOf("DISTINCT", insertIndex) + 8;
                }
                adaptedSql.append(sql.substring(0, insertIndex))
                        .append(" TOP 1 ")
                        .append(sql.substring(insertIndex));
                return adaptedSql.toString();
            }
        }

        // Everything else is returned trimmed but otherwise unchanged. This covers statements
        // starting with WITH and those already containing TOP or LIMIT surrounded by spaces
        // anywhere, including in a subquery.
        return sql;
    }

    public static void writeTxt(List<SqlResult> sqlResults) throws IOException {
        // The JSON is indented and null properties are left out. FileWriter replaces any existing
        // file and encodes with the platform default charset.
        ObjectMapper mapper = new ObjectMapper();
        // 启用格式化输出，让JSON文件更易读
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        // 忽略空值字段
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonResult = mapper.writeValueAsString(sqlResults);

        try (FileWriter writer = new FileWriter( SQL_RESULTS)) {
            writer.write(jsonResult);
        }
    }

    /**
     * 去除SQL返回字段中的"as [aaa]"表达式
     * @param sqlString 输入的SQL字符串
     * @return 去除as表达式部分后的SQL字符串
     */
    public static String removeAsClause(String sqlString) {
        // Null and blank input are returned as given.
        if (sqlString == null || sqlString.trim().isEmpty()) {
            return sqlString;
        }

        // 匹配 "as [...]" 模式，不区分大小写
        // 正则表达式匹配: \s+[Aa][Ss]\s+\[[^]]*\]$
        // \s+ : 前面的一个或多个空白字符
        // [Aa][Ss] : "as" 或 "As" 或 "AS" 或 "aS"
        // \s+ : 中间的一个或多个空白字符
        // \[[^]]*\] : 方括号及其内容
        // $ : 字符串结尾
        String regex = "\\s+[Aa][Ss]\\s+\\[[^]]*\\]$";

        // 使用replaceAll进行替换
        String result = sqlString.replaceAll(regex, "");

        // 如果没有匹配到方括号形式，尝试不带方括号的形式
        if (result.equals(sqlString)) {
            // This fallback handles a bare alias by removing only the last whitespace-free token
            // after AS, so "t.name AS alias" becomes "t.name". Both patterns are anchored at the
            // end, so an AS earlier in the string is kept.
            regex = "\\s+[Aa][Ss]\\s+[^\\s]+$";
            result = sqlString.replaceAll(regex, "");
        }

        return result;
    }

    /**
     * Runs the same fixed-path JSON-to-text conversion as covertTxt().
     */
    public static void main(String[] args) throws IOException {
        String inputFile = "F:\\djworkspace\\ai-generate-tools\\sql_results.txt";
        String outputFile = "F:\\djworkspace\\ai-generate-tools\\sql_display.txt";
        //JSON文本转换显示
        covertTxt(inputFile,outputFile);
    }
}
