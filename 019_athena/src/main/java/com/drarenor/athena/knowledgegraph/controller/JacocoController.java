/*
 * Exposes JaCoCo coverage data over HTTP. One endpoint makes the in-process JaCoCo agent dump its
 * execution data, then streams the exec file from workingDir. The other endpoint does the same
 * dump, unpacks the sources jar into src/main/java if that tree is absent, runs jacococli to
 * render an HTML report under workingDir, and streams that report directory back as a zip. Both
 * depend on the dump finishing before any file is read. The report path also needs the exec file,
 * the class jar and the source tree to be in place before the CLI runs.
 */
package com.drarenor.athena.knowledgegraph.controller;

import com.drarenor.app.service.AllowAnonymous;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Slf4j
@Controller
@RequestMapping("/knowledgegraph/jacoco")
public class JacocoController {

    //设置默认值
    @Value("${jacoco.workingDir:/knowledgegraph_backend}")
    private String workingDir = "";

    /**
     * Directory that must contain jacococli.jar. The default is /jacoco when the property is
     * unset.
     */
    @Value("${jacoco.jarDir:/jacoco}")
    private String jacocoJarDir;

    private void dumpJacocoExec(){
        try {
            // The agent is reached by reflection, so this class compiles and runs without the
            // agent on the classpath. A missing class means the JVM was started without the agent.
            Class<?> rt = Class.forName("org.jacoco.agent.rt.RT");
            Method getAgent = rt.getMethod("getAgent"),
                    dump = getAgent.getReturnType().getMethod("dump", boolean.class);
            Object agent = getAgent.invoke(null);
            // The argument is reset=false, so counters keep accumulating across dumps instead of
            // restarting from zero.
            dump.invoke(agent, false);
        } catch (ClassNotFoundException e) {
            // Both failures are rethrown unchecked, which aborts the calling endpoint before it
            // reads any file.
            log.error("Jacoco not enabled", e);
            throw new RuntimeException("Jacoco not enabled");
        } catch (Exception e) {
            log.error("Dump exec failed", e);
            throw new RuntimeException("Dump exec failed");
        }
    }

    /**
     * 打包目录到 ZIP 文件
     *
     * @param sourceDir    要打包的目录路径
     * @param outputStream 输出流
     * @throws IOException 如果发生 I/O 错误
     */
    public void zipDirectory(String name, Path sourceDir, OutputStream outputStream) throws IOException {
        // Closing the ZipOutputStream here also closes the caller's output stream.
        try (ZipOutputStream zipOut = new ZipOutputStream(outputStream);
             Stream<Path> walkStream = Files.walk(sourceDir)) {
            // Files.walk yields sourceDir itself first. Its relative path is empty, so with name
            // "r.zip" the entry is "r.zip//", which the replace turns into the folder entry
            // "r.zip/". A file index.html becomes "r.zip/index.html".
            walkStream.forEach(path -> {
                // 获取文件相对于源目录的相对路径
                Path relativePath = sourceDir.relativize(path);
                // 将路径转换为 Unix 风格，并确保在文件夹后面加上 "/"
                String entryName = (name + "/" + relativePath.toString()//获取文件名
                        .replace(File.separatorChar, '/') // 替换路径分隔符为 '/'
                        + (Files.isDirectory(path) ? "/" : "")).replace("//", "/"); // 如果是文件夹，添加 '/'

                try {
                    ZipEntry zipEntry = new ZipEntry(entryName);
                    zipOut.putNextEntry(zipEntry);

                    // 如果是文件，复制文件内容到 ZIP 输出流
                    if (Files.isRegularFile(path)) {
                        Files.copy(path, zipOut);
                    }

                    zipOut.closeEntry();
                } catch (IOException e) {
                    // A failed entry is only logged, and the walk carries on with the remaining
                    // paths.
                    log.error("An error occurred in packaging file : {}", path, e);
                }
            });
        }
    }


    private void extractSourceJar(String workingDir) {
        //存在源代码目录则不解压jar包
        File sourceDirectory = new File(workingDir, "src/main/java");
        // An existing src/main/java is reused as is, even if it no longer matches the jar.
        if (!sourceDirectory.exists()) {
            try {
                extractSourceJar(workingDir + "/lib/knowledgegraph-1.0.1-sources.jar", workingDir + "/src/main/java");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 解压 Jar 文件到指定目录
     *
     * @param jarPath Jar 文件路径
     * @param destDir 目标目录
     * @throws IOException 如果发生 I/O 错误
     */
    public void extractSourceJar(String jarPath, String destDir) throws IOException {
        JarFile jarFile = new JarFile(jarPath);
        Enumeration<JarEntry> entries = jarFile.entries();

        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            // Entry names are resolved relative to destDir, keeping the jar's internal layout.
            File entryFile = new File(destDir, entry.getName());

            if (entry.isDirectory()) {
                // 创建目录
                entryFile.mkdirs();
            } else {
                // Jars may list a file without a preceding directory entry, so the parents are
                // created here.
                entryFile.getParentFile().mkdirs();
                InputStream is = jarFile.getInputStream(entry);
                try (InputStream in = is; OutputStream out = new FileOutputStream(entryFile)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                }
            }
        }

        jarFile.close();
        log.info("Decompression completed: " + destDir);
    }

    private void execCmd(String coverageReportDir) throws InterruptedException, IOException {
        // coverageReportDir is appended directly to workingDir, so it must begin with "/".
        ProcessBuilder processBuilder = new ProcessBuilder()
                .command("java", "-jar",
                        jacocoJarDir + "/jacococli.jar", "report",
                        workingDir + "/jacoco.exec",
                        "--classfiles", workingDir + "/lib/knowledgegraph-1.0.1.jar",
                        "--sourcefiles", workingDir + "/src/main/java",
                        "--html", workingDir + coverageReportDir)
                .redirectErrorStream(true);

        Process process = processBuilder.start();

        // 读取输出流
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            log.info("JaCoCo CLI Output: {}", line);
        }

        // 等待进程结束
        int exitCode = process.waitFor();
        // A nonzero exit is only logged, so getReport still zips whatever the report directory
        // holds.
        if (exitCode == 0) {
            log.info("HTML report generation successfully!");
        } else {
            log.error("Report generation failed. exitCode: {}", exitCode);
        }
    }


    @GetMapping(value = "/jacoco.exec")
    @AllowAnonymous
    public void getJacocoExec(HttpServletResponse response) throws IOException {
        //Dump
        dumpJacocoExec();

        //转成流写回就好了
        try (OutputStream os = response.getOutputStream()) {
            File file = new File(workingDir + "/jacoco.exec");
            // The whole exec file is loaded into memory before writing.
            os.write(Files.readAllBytes(file.toPath()));
            os.flush();
        }
    }

    @GetMapping(value = "/jacoco-report.zip")
    public void getReport(HttpServletResponse response) throws Exception {
        dumpJacocoExec();

        extractSourceJar(workingDir);
        String coverageReportDir = "/coveragereport";
        execCmd(coverageReportDir);

        // The timestamped name serves as both the download filename and the top-level folder
        // inside the zip.
        String fileName = "knowledgegraph-jacoco-report_" +
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) +
                ".zip";
        response.setContentType("application/octet-stream");
        // Headers must be set before the body is written, because committing the response fixes
        // them.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        try (OutputStream outputStream = response.getOutputStream()) {
            zipDirectory(fileName, Paths.get(workingDir + coverageReportDir), outputStream);
            outputStream.flush();
        }
    }

}
