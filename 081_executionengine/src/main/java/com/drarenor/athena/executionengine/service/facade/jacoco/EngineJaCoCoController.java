/*
 * Serves JaCoCo coverage data over HTTP. One endpoint makes the in-process agent dump its
 * execution data and streams the resulting jacoco.exec file. The other dumps, runs jacococli in a
 * child process to render an HTML report under workingDir, and streams that report directory as a
 * zip download. Both endpoints read the exec file from workingDir/platform/log, so they rely on
 * the agent writing its output there. A separate helper unpacks a sources jar into
 * workingDir/src/main/java when that folder is absent.
 */
package com.drarenor.athena.executionengine.service.facade.jacoco;

import com.drarenor.app.service.AllowAnonymous;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/executionengine/jacoco")
public class EngineJaCoCoController {

    private static final Logger log = LoggerFactory.getLogger(EngineJaCoCoController.class);
    /**
     * The defaults apply when the jacoco.workingDir and jacoco.jarDir properties are not set.
     */
    @Value("${jacoco.workingDir:/executionengine_backend}")
    private String workingDir;

    @Value("${jacoco.jarDir:/jacoco}")
    private String jacocoJarDir;

    public EngineJaCoCoController() {
        System.out.println("JaCoCoController init...");
    }

    // 使用反射调用 org.jacoco.agent.rt.RT.getAgent().dump(...)
    private void dumpJacocoExec() {
        // Reflection avoids a compile-time dependency on the agent. When the agent is not loaded,
        // Class.forName throws ClassNotFoundException.
        try {
            Class<?> rt = Class.forName("org.jacoco.agent.rt.RT");
            Method getAgent = rt.getMethod("getAgent"); // 获取 getAgent() 方法
            Method dump = getAgent.getReturnType().getMethod("dump", boolean.class); // 获取 dump() 方法
            Object agent = getAgent.invoke(null); // 调用 getAgent() 方法
            // Passing false dumps without resetting the agent's counters, so successive dumps
            // accumulate coverage.
            dump.invoke(agent, false); // 调用 dump() 方法
        } catch (ClassNotFoundException e) {
            // jacoco 未启用时抛出异常
            log.error("Jacoco not enabled", e);
            // Both failure paths throw, so neither endpoint reads or streams anything when the
            // dump fails.
            throw new RuntimeException("Jacoco not enabled");
        } catch (Exception e) {
            log.error("Dump exec failed", e);
            throw new RuntimeException("Dump exec failed");
        }
    }

    // 使用 Files.walk 将目录打包并输出到 OutputStream
    public void zipDirectory(String name, Path sourceDir, OutputStream outputStream) throws IOException {
        // Closing the ZipOutputStream also closes the stream it wraps.
        try (ZipOutputStream zipOut = new ZipOutputStream(outputStream)) {
            Files.walk(sourceDir).forEach(path -> {
                Path rel = sourceDir.relativize(path);
                // For example, with name "r.zip", the source directory itself becomes "r.zip/" and
                // its index.html becomes "r.zip/index.html". The "//" replacement removes the
                // doubled slash produced for the root.
                String entryName = (name + "/" + rel.toString().replace(File.separatorChar, '/') + (Files.isDirectory(path) ? "/" : "")).replace("//", "/");
                try {
                    zipOut.putNextEntry(new ZipEntry(entryName));
                    if (Files.isRegularFile(path)) {
                        Files.copy(path, zipOut);
                    }
                    zipOut.closeEntry();
                } catch (IOException e) {
                    // A file that fails to pack is logged and skipped, and the walk continues with
                    // the remaining paths.
                    log.error("An error occurred in packaging file : {}", path, e);
                }
            });
            zipOut.finish();
        }
    }

    private void extractSourceJar(String workingDir) {
        // 检查目录是否存在
        File sourceDirectory = new File(workingDir, "src/main/java");
        // Extraction runs only when the target folder is missing, so an existing folder is never
        // refreshed.
        if (!sourceDirectory.exists()) {
            // 目录不存在，解压 sources.jar
            try {
                extractSourceJar(
                        workingDir + "/application/module/ExecutionEngine/executionengine-interface-2.1.2.1005-sources.jar",
                        workingDir + "/src/main/java"
                );
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Writes every jar entry under destDir by its entry name, creating directories as needed and
     * copying file contents in 4096-byte chunks. Existing files are overwritten.
     */
    public void extractSourceJar(String jarPath, String destDir) throws IOException {
        JarFile jarFile = new JarFile(jarPath);
        Enumeration<JarEntry> entries = jarFile.entries();

        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            File entryFile = new File(destDir, entry.getName());

            if (entry.isDirectory()) {
                // 创建目录
                entryFile.mkdirs();
            } else {
                // 确保父目录存在
                entryFile.getParentFile().mkdirs();

                try (InputStream in = jarFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(entryFile)) {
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
        // Runs jacococli report over the exec file and two class jars. Standard error is merged
        // into standard output, and waitFor blocks the request thread until the child process
        // exits.
        int exitCode = new ProcessBuilder()
                .command(
                        "java",
                        "-jar",
                        jacocoJarDir+ "/jacococli.jar",
                        "report",
                        workingDir + "/platform/log/jacoco.exec",
                        "--classfiles", workingDir + "/application/module/ExecutionEngine/executionengine-impl-2.1.2.1005.jar",
                        "--classfiles", workingDir + "/application/module/ExecutionEngine/executionengine-interface-2.1.2.1005.jar",
                        "--html", workingDir+ coverageReportDir)
                .redirectErrorStream(true)
                .start()
                .waitFor();
        // A nonzero exit is only logged, so getReport still zips whatever the report directory
        // contains.
        if (exitCode == 0) {
            log.info("HTML report generation successfully!");
        } else {
            // 报告生成失败
            log.error("Report generation failed. exitCode: {}", exitCode);
        }
    }

    // 获取 JaCoCo 覆盖率执行数据文件
    @GetMapping(value = "/jacoco.exec")
    @AllowAnonymous
    public void getJacocoExec(HttpServletResponse response) throws IOException {
        // Dumping first makes the file reflect execution up to this request.
        dumpJacocoExec();
        try (OutputStream os = response.getOutputStream()) {
            File file = new File(workingDir + "/platform/log/jacoco.exec");
            os.write(Files.readAllBytes(file.toPath()));
            os.flush();
        }
    }

    // 获取 JaCoCo HTML 覆盖率报告并下载
    @GetMapping(value = "/jacoco-report.zip")
    public void getReport(HttpServletResponse response) throws Exception {
        dumpJacocoExec();
        // This path is appended to workingDir both as the report output and as the directory that
        // gets zipped.
        String coverageReportDir="/coveragereport";
        execCmd(coverageReportDir);
        // The timestamped filename also serves as the root folder name inside the zip.
        String filename = "executionengine-jacoco-report_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ".zip";
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
        try (OutputStream os = response.getOutputStream()) {
            zipDirectory(filename, Paths.get(workingDir+ coverageReportDir), os);
            os.flush();
        }
    }
}
