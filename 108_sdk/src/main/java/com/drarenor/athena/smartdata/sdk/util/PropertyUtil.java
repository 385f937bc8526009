/*
 * Loads the esp-proxy.properties settings once, when the class is first initialized, and serves
 * them by key. The static block asks getConfPath for the first candidate file that exists and
 * reads it into the shared properties object. The candidates are built from the working directory
 * and from the parent of the classpath root, which is found through the class loader. A missing or
 * unreadable file stops class initialization with a RuntimeException.
 */
package com.drarenor.athena.smartdata.sdk.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertyUtil {

    private static Properties properties = new Properties();

    static {
        // Runs before any getProperty call, so a failure here surfaces as an
        // ExceptionInInitializerError on first use of the class.
        String confPath = getConfPath();
        if (null == confPath) {
            throw new RuntimeException("esp-proxy配置文件esp-proxy.properties加载失败");
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(confPath));
            properties.load(in);
        } catch (Exception e) {
            throw new RuntimeException("esp-proxy加载esp-proxy.properties配置失败");
        } finally {
            // Closing in finally releases the file whether or not load succeeded; a failure to
            // close is only printed.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static String getProperty(String key){
        // Returns null for a key that is absent from the loaded file.
        return properties.getProperty(key);
    }
    private static String getConfPath() {
        String userDir = System.getProperty("user.dir");
        String filePath = File.separator + "esp-proxy.properties";
        String classRootPathParentPath = getClassRootPathParentFolder();
        List<String> pathList = new ArrayList<String>();
        // {user.dir}/application/conf/esp-proxy.properties
        pathList.add(userDir + File.separator + "application" + File.separator + "conf" + filePath);
        // {user.dir}/esp-proxy.properties
        pathList.add(userDir + filePath);
        // ../esp-proxy.properties
        pathList.add(classRootPathParentPath + filePath);
        // ../classes/esp-proxy.properties
        pathList.add(classRootPathParentPath + File.separator + "classes" + filePath);
        //../properties/esp-proxy.properties
        pathList.add(classRootPathParentPath + File.separator + "properties" + filePath);
        // Order is priority: the first existing path wins, so a file under
        // user.dir/application/conf shadows all the others.
        for (String path : pathList) {
            if (fileExists(path)) {
                return path;
            }
        }
        return null;
    }

    private static boolean fileExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 获取本类classpath的上一层目录 --> classesPath的同级目录
     */
    public static String getClassRootPathParentFolder(){
        URL url = getClassRootPath(PropertyUtil.class);
        try {
            File rootFolder = new File(url.toURI());
            // For a classes directory root this gives its enclosing folder, e.g.
            // .../target/classes yields .../target.
            return rootFolder.getParentFile().getPath();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static URL getClassRootPath(final Class<?> targetClass) {
        ClassLoader classLoader = targetClass.getClassLoader();
        URL url = classLoader.getResource("");
        if (url == null) {
            // Falls back to the system class loader when the class's own loader has no root
            // resource.
            url = ClassLoader.getSystemClassLoader().getResource("");
        }
        return url;
    }

}
