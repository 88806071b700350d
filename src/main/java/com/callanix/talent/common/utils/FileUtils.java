/*
 * File helpers that report failure through return values and logging: write text, copy, delete,
 * create and clear directories, and unzip a stream. write2File and fileCpy create missing parent
 * directories before opening their output. Every stream goes through the shared copy and close
 * helpers, and close drops close errors so a finally block cannot replace the method's result.
 */
package com.callanix.talent.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具：写文件、复制、删除、建目录、清空目录和解压。路径都是完整的文件路径，目录以 "/" 结尾。
 */
public class FileUtils {
    private static final String LOG_TAG = "FileUtils";

    /**
     * 把文字以 UTF-8 写入 dir + fileName，已有的文件被覆盖，目录不在时先建立。
     *
     * @return 写成功时为 true
     */
    public static boolean write2File(String content, String dir, String fileName) {
        // Starts as null so the finally block can tell whether the stream was ever opened.
        FileOutputStream out = null;
        try {
            // The result is ignored; if the directory cannot be made, opening the stream throws
            // FileNotFoundException, an IOException, and the method returns false.
            createDir(dir);
            // new File(dir, fileName) inserts a separator itself, while the log message below
            // joins dir and fileName directly.
            out = new FileOutputStream(new File(dir, fileName));
            // getBytes("UTF-8") can throw UnsupportedEncodingException, which is also an
            // IOException and lands in the same catch.
            out.write(content.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            MLog.e(LOG_TAG, "write2File failed: " + dir + fileName + " " + e);
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * @return 文件被删掉时为 true
     */
    public static boolean deleteFile(String path) {
        // File.delete() returns false for a missing file and for a directory that is not empty.
        return new File(path).delete();
    }

    /**
     * 复制文件。
     *
     * @param overwrite 为 false 且目标已在时不复制
     * @return 复制成功时为 true
     */
    public static boolean fileCpy(String srcPath, String destPath, boolean overwrite) {
        File destFile = new File(destPath);
        // Checked before any stream opens, so with overwrite false an existing target stays
        // untouched and the call returns false, the same value as a failed copy.
        if (destFile.exists() && !overwrite) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // getParentFile() is null for a bare name with no directory part; a failed mkdirs
            // shows up when the output stream is opened.
            File parent = destFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(destFile);
            copy(in, out);
            return true;
        } catch (IOException e) {
            MLog.e(LOG_TAG, "fileCpy failed: " + srcPath + " -> " + destPath + " " + e);
            return false;
        } finally {
            // Both streams are closed even when only the input was opened.
            close(in);
            close(out);
        }
    }

    /**
     * 建立目录（包括上级目录）。
     *
     * @return 目录已在或建立成功时为 true
     */
    public static boolean createDir(String dir) {
        File file = new File(dir);
        // isDirectory() comes first because mkdirs() returns false for a directory that already
        // exists; a regular file at the path makes both false.
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * 删除目录下的文件（子目录连同其内容一起删除），目录本身保留。
     */
    public static void clearFileInDir(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles() returns null when dir is missing or is not a directory, so nothing happens
        // then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recursion empties the subdirectory first, because delete() fails on a directory
                // that still has content.
                clearFileInDir(file.getPath());
            }
            // Failures are ignored; a file that cannot be deleted stays and the loop goes on.
            file.delete();
        }
    }

    /**
     * 把 zip 流解压到目录 outDir 下，保持 zip 中的目录结构。流在结束时关闭。
     */
    public static void unZipFolder(InputStream inputStream, String outDir) throws IOException {
        ZipInputStream zipIn = new ZipInputStream(inputStream);
        try {
            // The canonical form resolves ".." segments and symbolic links, so the check below
            // compares real paths.
            String canonicalOut = new File(outDir).getCanonicalPath();
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                String canonicalPath = file.getCanonicalPath();
                // An entry that resolves outside outDir, e.g. "../x.txt", ends the whole
                // extraction with an IOException; files already written remain.
                if (!canonicalPath.equals(canonicalOut)
                        && !canonicalPath.startsWith(canonicalOut + File.separator)) {
                    throw new IOException("Zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // A file entry may come without its directory entry, so parent directories are
                    // created for each file.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // copy stops at the end of the current entry, because ZipInputStream
                        // returns -1 there.
                        copy(zipIn, out);
                    } finally {
                        close(out);
                    }
                }
                zipIn.closeEntry();
            }
        } finally {
            // Runs on the exception path too; closing the ZipInputStream also closes the stream
            // that was passed in.
            close(zipIn);
        }
    }

    /**
     * @return 文件最后修改的时间（毫秒），文件不在时为 0
     */
    public static long getLastModifiedTime(String path) {
        return new File(path).lastModified();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Each pass writes only the count bytes actually read, since the last read of a stream is
        // usually short.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    /**
     * Accepts null so finally blocks can call it for streams that never opened; close errors are
     * discarded.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
