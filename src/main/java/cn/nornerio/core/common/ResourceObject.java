/*
 * Carries one resource's file name, URL path, text lines and jar flag, as filled in by
 * ResourceUtils.listClasspathFiles. The joined text is built from the lines on first request and
 * then cached.
 */
package cn.nornerio.core.common;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.List;

/**
 * 类ResourceObject.java的实现描述：和具体的资源有关的对象
 */
@KeepPublic
public class ResourceObject {
    /** 资源名称 * */
    private String fileName;
    /** 资源路径 * */
    private String absolutePath;
    /** 资源数据 * */
    private List<String> lines;
    /** 资源是否在JAR文件中 * */
    private boolean inJar;

    /**
     * Cache for getContentAsString, null until its first call. setLines does not clear it, so text
     * requested before a setLines call keeps the old content.
     */
    private String contentAsString;

    public String getContentAsString() {
        // Appends the platform line separator after every line, including the last. Lines [a, b]
        // on a system using \n give "a\nb\n", and an empty list gives "".
        if (contentAsString == null) {
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                sb.append(line).append(lineSeparator);
            }
            contentAsString = sb.toString();
        }
        return contentAsString;
    }

    /**
     * Read once at class load from the JVM's line.separator property.
     */
    private static String lineSeparator = System.getProperty("line.separator");

    /**
     * Stores the given list reference as is, so later changes to the caller's list show in
     * getLines.
     */
    public ResourceObject(String fileName, String absolutePath, List<String> lines, boolean inJar) {
        this.fileName = fileName;
        this.absolutePath = absolutePath;
        this.lines = lines;
        this.inJar = inJar;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public boolean isInJar() {
        return inJar;
    }

    public void setInJar(boolean inJar) {
        this.inJar = inJar;
    }

}
