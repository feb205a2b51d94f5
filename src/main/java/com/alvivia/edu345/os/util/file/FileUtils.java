/*
 * Static helpers that keep an app cache folder on external storage and move files into and out of
 * it. Most paths are built by createFileDir, which first makes the root folder and then one
 * subfolder, so lookups such as the two-argument isExist, getFullName and getFileDirectory create
 * folders as a side effect. Downloaded or renamed files are stored under the MD5 of their server
 * address plus its extension, from toFileName, so later calls can find a cached copy before going
 * to the network. MIME types come from parsing a raw XML resource by extension. Downloads report
 * back either through a synchronous callback or through FileLoadCallback posted to a Handler.
 */
package com.alvivia.edu345.os.util.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.Base64Utils;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.MD5;
import com.alvivia.edu345.os.util.MimeTypeHandler;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ThreadPoolFactory;
import com.alvivia.edu345.os.util.network.HttpUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * SD卡文件操作工具类
 */
@SuppressLint("NewApi")
public abstract class FileUtils {

    public static final String SAVE_IMAGE = "alvivia_pictrue";
    /**
     * ATTACHMENT is the folder that both renameToFile overloads and loadAttachment write into.
     */
    public static final String ATTACHMENT = ".attachment";
    public static final String MESSAGE = ".message";
    public static final String APK_NAME = "updata.apk";
    public static final String HEAD = ".header";
    /**
     * Both paths are read once, when the class is first initialized, so a later storage change is
     * not picked up; ROOT_DIR is ROOT plus the app folder.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/edu345";
    public static final String ROOT = Environment.getExternalStorageDirectory().getPath();
    /**
     * Byte limits: 500 * 1024 = 512000, MIDDLE_SIZE is 2097152 and HEIGHT_SIZE is 4194304.
     */
    public static final int MIN_SIZE = 500 * 1024;
    public static final int MIDDLE_SIZE = 2048 * 1024;

    public static final int HEIGHT_SIZE = 4096 * 1024;

    /**
     * 10 * 1024 * 1024 = 10485760 bytes; HEAD_SIZE below is 51200 bytes.
     */
    public static final int UP_FILE_SIZE = 10 * 1024 * 1024;
    public static final int HEAD_SIZE = 50 * 1024;

    /**
     * 判断SDCard是否存在
     *
     * @return
     */
    public static boolean SDCardState() {
        // True only for the fully mounted state; a read-only mount or any other state gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 创建根缓存目录
     *
     * @return
     */
    private static String createRootDir() {
        // Returns null when the storage root is missing or not writable; otherwise makes ROOT_DIR
        // with any missing parents and returns its absolute path, whether or not mkdirs succeeded.
        String rootdir = null;
        File file = new File(ROOT);
        if (file.exists() && file.canWrite()) {
            file = new File(ROOT_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            rootdir = file.getAbsolutePath();
        }
        return rootdir;
    }

    /**
     * 创建文件夹
     * <p/>
     * 以rootdir为根目录创建一个子目录
     *
     * @param dirName
     * @return
     */
    public static String createFileDir(String dirName) {
        // Only one level is made with mkdir, so a dirName with several missing nested folders is
        // not created, and the path is returned either way. When createRootDir gives null, File
        // treats dirName as a path on its own.
        String rootdir = createRootDir();
        File file = new File(rootdir, dirName);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取文件的类型后缀
     *
     * @param filePath
     * @return
     */
    public static String getPostfix(String filePath) {

        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // A query string is cut first, so "a/b.jpg?v=2" becomes "a/b.jpg" and yields "jpg".
        int index = filePath.indexOf("?");
        if (index > -1) {
            filePath = filePath.substring(0, index);
        }
        // With no dot, lastIndexOf gives -1 and the whole remaining path comes back; with a dot
        // only in a folder name, as in "dir.v1/readme", the result is "v1/readme".
        return filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
    }

    /**
     * 获取文件名称
     *
     * @param filePath
     * @return
     */
    public static String getFileName(String filePath) {

        // Unlike getPostfix, empty input returns null here.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Takes the text after the last slash: "x/y/c.png" gives "c.png", a string with no slash
        // is returned whole, and a trailing slash gives an empty string.
        int index = filePath.lastIndexOf("/");
        return filePath.substring(index + 1);
    }

    /**
     * 判断文件是否存在,且长度大于零的
     *
     * @param fullPath
     * @return
     */
    public static boolean isExist(String fullPath) {
        boolean bFlag = false;
        if (!TextUtils.isEmpty(fullPath)) {
            File file = new File(fullPath);
            // A zero-length file counts as absent, so empty files left by createSDFile are not
            // taken as cached copies.
            if (file.exists() && file.length() > 0) {
                bFlag = true;
            }
        }
        return bFlag;
    }

    /**
     * 文件是否存在
     *
     * @param fullPath
     * @return
     */
    public static boolean isNewExist(String fullPath) {
        boolean bFlag = false;
        if (TextUtils.isEmpty(fullPath)) {
            bFlag = false;
        } else {
            File file = new File(fullPath);
            // Unlike isExist, an empty file counts as present here.
            bFlag = file.exists();
        }
        return bFlag;
    }

    /**
     * 判断扩展目录中是否已存在同名文件
     *
     * @param dirName
     * @param fileName
     * @return
     */
    public static boolean isExist(String dirName, String fileName) {
        boolean bFlag = false;
        if (!TextUtils.isEmpty(dirName) && !TextUtils.isEmpty(fileName)) {
            // createFileDir makes the folder when needed, so this check has that side effect even
            // when it returns false.
            String dir = FileUtils.createFileDir(dirName);
            File file = new File(dir, fileName);
            if (file.exists() && file.length() > 0) {
                bFlag = true;
            }
        }
        return bFlag;
    }

    /**
     * 判断是否已缓存
     *
     * @param dirName
     * @param actionUrl
     * @return
     */
    public static String isLocal(String dirName, String actionUrl) {
        // An existing non-empty local path is returned unchanged; otherwise only its last path
        // segment, not the MD5 name from toFileName, is looked up in dirName, giving the full
        // cached path or an empty string.
        if (!isExist(actionUrl)) {
            String fileName = FileUtils.getFileName(actionUrl);
            if (FileUtils.isExist(dirName, fileName)) {
                actionUrl = getFullName(dirName, fileName);
            } else {
                actionUrl = "";
            }
        }
        return actionUrl;
    }

    /**
     * 将地址转换为文件名称
     *
     * @return 文件的MD5值 + "." + 文件的后缀
     */
    public static String toFileName(String actionUrl) {
        String diff = FileUtils.getPostfix(actionUrl);
        String name = MD5.toMD5(actionUrl);
        return name + "." + diff;
    }

    /**
     * Removes every file below ROOT_DIR through the recursive deleteFile(File); the folders
     * themselves remain.
     */
    public static void clearCacheFile() {
        File dir = new File(ROOT_DIR);
        deleteFile(dir);
    }

    /**
     * Same recursive file removal on the internal cache folder of the given Context.
     */
    public static void clearWebCache(Context mContext) {
        File dir = mContext.getCacheDir();
        deleteFile(dir);
    }

    /**
     * 创建文件
     *
     * @param dirName
     * @param fileName
     * @return
     */
    public static File createSDFile(String dirName, String fileName) {
        File file = null;
        String dir = createFileDir(dirName);
        file = new File(dir, fileName);

        try {
            // An existing file is returned as it is, not emptied; a FileOutputStream later opened
            // on it truncates it. An IOException from createNewFile makes the result null.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * 删除指定文件
     *
     * @param dirName
     * @param fileName
     */
    public static boolean deleteFile(String dirName, String fileName) {
        boolean bFlag = true;

        try {
            // Resolving the folder creates it when absent. The flag becomes false only when an
            // exception is thrown, not when delete itself returns false.
            String dir = FileUtils.getFileDirectory(dirName);
            File file = new File(dir, fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            bFlag = false;
        }
        return bFlag;
    }

    /**
     * 删除指定文件夹所有文件
     *
     * @param file
     */
    public static void deleteFile(File file) {
        try {
            // Null or missing input does nothing, and any exception is logged and ends the walk.
            if (file != null && file.exists()) {
                // Folders are walked depth-first and only regular files are deleted, so the folder
                // tree itself is left in place.
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files.length > 0) {// 判断是否为空文件夹
                        for (File f : files) {
                            deleteFile(f);// 递归删除文件夹中的文件
                        }
                    }
                } else {
                    file.delete();// 删除文件
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 将字节数组中的数据写入到SD卡中
     */
    public static String writeToSDCard(String dirName, String fileName, byte[] bos) {

        String url = null;
        FileOutputStream output = null;
        try {
            // createSDFile keeps an old file and the FileOutputStream truncates it, so bos
            // replaces earlier content; the path is set only after the write succeeds, otherwise
            // null is returned.
            File file = createSDFile(dirName, fileName);
            output = new FileOutputStream(file);
            output.write(bos);
            url = file.getAbsolutePath();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return url;
    }

    /**
     * Overwrites the file at filePath with bos, creating it when its parent folder exists;
     * failures are only logged, so callers get no result to check.
     */
    public static void writeToFile(String filePath, byte[] bos) {

        FileOutputStream output = null;
        try {
            File file = getFileByPath(filePath);
            output = new FileOutputStream(file);
            output.write(bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * 判读是否为图片
     *
     * @param filePath
     * @return
     */
    public static boolean isPicture(Context mContext, String filePath) {
        // True when the MIME type found for the extension contains "image"; an unknown extension
        // gives false.
        String type = getFileMimeType(mContext, filePath);
        if (StringHelper.isEmpty(type) || type.contains("image") == false) {
            return false;
        }

        return true;
    }


    /**
     * 根据文件后缀获取文件的mime_type
     */
    public static String getFileMimeType(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // Only the extension from getPostfix is used, so the file need not exist.
        String diff = FileUtils.getPostfix(fileName);
        MimeTypeHandler mimeTypeHandler = new MimeTypeHandler();
        mimeTypeHandler.diff = diff;

        // A new factory and parser are built and the whole raw resource is parsed on every call,
        // so each lookup costs a full XML parse.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        InputStream is = null;
        try {

            SAXParser saxParser = factory.newSAXParser();

            XMLReader localXMLReader = saxParser.getXMLReader();
            localXMLReader.setContentHandler(mimeTypeHandler);

            is = context.getResources().openRawResource(R.raw.mimetype);
            InputSource source = new InputSource(is);
            localXMLReader.parse(source);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        // The handler receives the extension through diff before parsing; its getMimeType result
        // is returned even after a parse error, since errors are only logged.
        return mimeTypeHandler.getMimeType();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public static File writeToSDCard(String dirName, String fileName, InputStream is) {
        File file = null;
        // A null stream returns null without creating any file.
        if (is == null) {
            return file;
        }
        OutputStream output = null;
        try {
            file = createSDFile(dirName, fileName);
            output = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1.
            byte buffer[] = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally {
            // Both streams are closed here, including the caller's input stream, so it cannot be
            // read again after this call.
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 重命名文件
     *
     * @param file
     * @param servePath
     */
    public static void renameToFile(File file, String servePath) {
        try {
            // The target name is derived from the server address, so the stored copy can later be
            // found with toFileName(servePath).
            String fileName = toFileName(servePath);
            // When a non-empty file of the same name already sits in the attachment folder, the
            // given file is moved with renameTo onto the new name; otherwise its content is copied
            // there and the source stays.
            if (isExist(ATTACHMENT, file.getName())) {
                File newPath = createSDFile(ATTACHMENT, fileName);
                file.renameTo(newPath);
            } else {
                InputStream is = new FileInputStream(file);
                writeToSDCard(ATTACHMENT, fileName, is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重命名拷贝文件 (适用于服务器地址命名)
     *
     * @param srcPath   源文件路径
     * @param servePath 服务器地址
     */
    public static String renameToFile(String srcPath, String servePath) {
        String url = null;
        // A missing or empty source returns null before any folder is touched.
        if (!isExist(srcPath)) {
            return url;
        }
        String fileName = toFileName(servePath);

        File file = getFileByPath(srcPath);
        try {
            // Same move-or-copy choice as the File overload; either way the result is the new
            // file's absolute path.
            if (isExist(ATTACHMENT, file.getName())) {
                File newPath = createSDFile(ATTACHMENT, fileName);
                file.renameTo(newPath);
                url = newPath.getAbsolutePath();
            } else {
                InputStream is = new FileInputStream(file);
                File cfile = FileUtils.writeToSDCard(ATTACHMENT, fileName, is);
                // When the copy fails, writeToSDCard returns null and the exception from
                // getAbsolutePath is caught, leaving url null.
                url = cfile.getAbsolutePath();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * 拷贝文件
     *
     * @param srcPath
     * @param outPath
     */
    public static boolean copyFile(String srcPath, String outPath) {
        boolean is_ok = false;
        // Needs a non-empty source and an already existing destination, else false without
        // copying; the destination is then overwritten from the start.
        if (isExist(srcPath) == false || isNewExist(outPath) == false) {
            return false;
        }

        // 字节流
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcPath); // 读入原文件
            fos = new FileOutputStream(outPath);
            byte[] buf = new byte[1024];
            int len = -1;

            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            // Set true only after every chunk is written and flushed; close errors afterwards are
            // logged and do not change it.
            is_ok = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return is_ok;
    }

    /**
     * 获取文件输出位置
     *
     * @param dirName
     * @return
     */
    public static String getFileDirectory(String dirName) {
        // Calling this creates the folder, as createFileDir does.
        String dir = FileUtils.createFileDir(dirName);
        return dir;

    }

    /**
     * 获取完整路径
     *
     * @param dirName
     * @param fileName
     * @return
     */
    public static String getFullName(String dirName, String fileName) {

        String dir = getFileDirectory(dirName);
        // For dirName ".attachment" and fileName "n.png" this gives ROOT_DIR +
        // "/.attachment/n.png"; the file itself need not exist.
        return dir + "/" + fileName;
    }

    /**
     * 通过扩展目录和文件名称获取文件对象
     *
     * @param dirName
     * @param fileName
     * @return
     */
    public static File getFileByName(String dirName, String fileName) {
        String dir = getFileDirectory(dirName);
        File file = new File(dir, fileName);
        return file;
    }

    /**
     * 通过完整的路径获取文件对象
     *
     * @param filePath
     * @return
     */
    public static File getFileByPath(String filePath) {
        File file = new File(filePath);
        return file;
    }

    /**
     * 获取文件表单
     *
     * @param context
     * @param dirName
     * @param fileName
     * @return
     */
    public static FormFile getFormFile(Context context, String dirName, String fileName) {
        // The MIME type comes from the name's extension alone and may be null for an unknown type.
        File file = getFileByName(dirName, fileName);
        String contentType = getFileMimeType(context, fileName);
        FormFile formfile = new FormFile(file, contentType);
        return formfile;
    }

    /**
     * 获取文件表单
     *
     * @param context
     * @param filePath
     * @return
     */
    public static FormFile getFormFile(Context context, String filePath) {
        File file = getFileByPath(filePath);
        String contentType = getFileMimeType(context, filePath);
        FormFile formfile = new FormFile(file, contentType);
        return formfile;
    }

    /**
     * 获得一个随机名称
     *
     * @return
     */
    public static String getRandomName() {
        // Uniqueness rests only on DateUtils.getTime, so two calls with the same time value
        // produce the same name.
        return "epic_" + DateUtils.getTime() + ".jpg";
    }

    /**
     * 获得一个语音名称
     *
     * @return
     */
    public static String getAmrName() {
        return "v_" + DateUtils.getTime() + ".amr";
    }

    /**
     * 是否为服务器路径
     *
     * @param actionUrl
     * @return
     */
    public static boolean isServPath(String actionUrl) {
        boolean bFlag = false;
        if (!TextUtils.isEmpty(actionUrl)) {
            // Only a scheme exactly equal to "http" counts; "https", "HTTP" or a path without a
            // scheme give false.
            Uri uri = Uri.parse(actionUrl);
            String result = uri.getScheme();

            if ("http".equals(result)) {
                bFlag = true;
            }
        }
        return bFlag;
    }

    /**
     * Maps an http address to where the download helpers cache it, without checking that the file
     * exists; any other string, an https address included, comes back unchanged.
     */
    public static String getLocalPath(String dirName, String actionUrl) {
        if (isServPath(actionUrl)) {
            String fileName = FileUtils.toFileName(actionUrl);
            actionUrl = FileUtils.getFullName(dirName, fileName);
        }
        return actionUrl;
    }

    public static String downLoadFile(Context context, String actionUrl, String saveDir) {

        String url = null;
        if (TextUtils.isEmpty(actionUrl)) {
            return url;
        }

        InputStream is = null;
        try {
            // The cache name uses the address as given, while the request below uses the decoded
            // address.
            String fileName = toFileName(actionUrl);
            // A non-empty cached copy is returned at once, with no network check.
            if (FileUtils.isExist(saveDir, fileName)) {
                url = getFullName(saveDir, fileName);
                return url;
            }
            // Without a network connection null is returned rather than an error.
            if (!ActivityUtils.CheckNetworkState(context)) {
                return url;
            }

            is = HttpUtil.getInputStream(StringHelper.decodeURL(actionUrl));
            // writeToSDCard closes the stream and returns null on failure; the exception from
            // getAbsolutePath is caught below, so any failure leaves url null.
            File file = FileUtils.writeToSDCard(saveDir, fileName, is);
            url = file.getAbsolutePath();
        } catch (IOException e) {
            // 下载失败时返回已获得的结果
        } catch (Exception e) {
            // 下载失败时返回已获得的结果
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return url;
    }

    /***
     * 同步下载附件
     *
     * @param actionUrl
     * @param callback
     */
    public static void loadAttachment(String actionUrl, HttpUtil.HttpConnectionCallback callback) {
        // Runs on the calling thread and always downloads, without checking for a cached copy; an
        // empty address returns without calling the callback.
        if (TextUtils.isEmpty(actionUrl)) {
            return;
        }

        InputStream is = null;
        // FileNotFoundException and MalformedURLException map to 10011, other IOExceptions to
        // 10004 and anything else to 10005; the subclass catches must stay before IOException, or
        // they would be unreachable and not compile.
        try {
            is = HttpUtil.getInputStream(actionUrl);
        } catch (FileNotFoundException e1) {
            callback.execute(null, 10011);
            e1.printStackTrace();
        } catch (MalformedURLException e) {

            callback.execute(null, 10011);
            e.printStackTrace();
        } catch (IOException e) {

            callback.execute(null, 10004);
            e.printStackTrace();
        } catch (Exception e) {

            callback.execute(null, 10005);
            e.printStackTrace();
        }
        // Success reports the saved absolute path with 10001; a failed write makes writeToSDCard
        // return null, and the exception from getAbsolutePath is reported as 10005.
        if (is != null) {
            try {
                String fileName = FileUtils.toFileName(actionUrl);
                File file = FileUtils.writeToSDCard(FileUtils.ATTACHMENT, fileName, is);
                callback.execute(file.getAbsolutePath(), 10001);
            } catch (Exception e) {
                callback.execute(null, 10005);
                e.printStackTrace();
            }
        }

    }

    /**
     * 根据服务地址下载附件
     *
     * @param actionUrl
     * @param callback
     */
    public static void asyncLoadFile(final String actionUrl, final HttpUtil.HttpConnectionCallback callback) {

        // A new plain Thread per call, so the callback runs on that background thread rather than
        // the caller's.
        new Thread() {
            public void run() {
                loadAttachment(actionUrl, callback);
            }
        }.start();
    }

    /**
     * 获取文件路径（content://->file://）
     * @param uri
     * @return
     */
    public static String getMediaFilePath(Context context, Uri uri) {
        int sysVersion = Build.VERSION.SDK_INT;
        String filePath = null;
        // Above API level 18, document URIs whose id looks like "image:42" are resolved by
        // querying the MediaStore images table for _ID "42" and reading its DATA column.
        if (sysVersion > 18 && DocumentsContract.isDocumentUri(context, uri)
                && DocumentsContract.getDocumentId(uri).contains(":")) {
            String wholeID = DocumentsContract.getDocumentId(uri);
            // Only the part after the first colon is kept; an id such as "a:b:c" gives "b".
            String id = wholeID.split(":")[1];
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
            // A null cursor or no matching row leaves filePath null, which passes the lookup to
            // the fallback below.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(column[0]);
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }

        // Fallback: content URIs are queried for the DATA column directly, file URIs give their
        // path, and any other scheme gives null.
        if (filePath == null) {
            if ("content".equals(uri.getScheme())) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the provider
                        // lacks this column, and nothing here catches it.
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        filePath = cursor.getString(column_index);
                    }
                    cursor.close();
                }
            } else if ("file".equals(uri.getScheme())) {
                filePath = uri.getPath();
            }
        }
        return filePath;
    }

    /**
     * 提取服务器地址
     *
     * @param source
     * @return
     */
    public static String distillServePath(String source) {
        String path = "";
        if (StringHelper.isEmpty(source)) {
            return path;
        }

        // A link target takes precedence; an img src is used only when no href is found.
        String servePath = StringHelper.getTagAttribute(source, "a", "href");

        if (TextUtils.isEmpty(servePath)) {
            servePath = StringHelper.getTagAttribute(source, "img", "src");
        }
        if (TextUtils.isEmpty(servePath)) {
            return path;
        }
        // The fixed host is replaced with HttpUtil.DATA_CENTER, then the whole address, path and
        // query included, is lowercased in the default locale and decoded.
        servePath = servePath.replace("app.school-host.example", HttpUtil.DATA_CENTER);
        path = StringHelper.decodeURL(servePath.toLowerCase(Locale.getDefault()));

        return path;
    }

    /**
     * 提取图片地址
     *
     * @param source
     * @return
     */
    public static String distillImagePath(String source) {
        String path = "";
        if (StringHelper.isEmpty(source)) {
            return path;
        }

        // Only img src is read, and unlike distillServePath the letter case is kept.
        String servePath = StringHelper.getTagAttribute(source, "img", "src");
        if (StringHelper.isEmpty(servePath)) {
            return path;
        }

        path = StringHelper.decodeURL(servePath.replace("app.school-host.example", HttpUtil.DATA_CENTER));
        return path;
    }

    /**
     * 获取文件的大小
     *
     * @param path
     * @return
     */
    public static long fileSize(String path) {
        long size = 0;
        if (StringHelper.isEmpty(path)) {
            return size;
        }

        File file = getFileByPath(path);
        // Empty paths and missing files both give 0, so 0 cannot tell an empty file from an absent
        // one.
        if (file.exists()) {
            size = file.length();
        }

        return size;
    }

    /*
     * 验证文件: 0 不存在, 1 其它文件, 3 图片
     */
    public static int validUploadFile(Context _context, String path) {
        // 0 for a missing file or any exception, 3 when the extension's MIME type contains
        // "image", 1 otherwise; the type is judged from the name only, not the contents.
        int type = 0;
        try {
            File file = getFileByPath(path);
            if (file.exists()) {
                String fileMime = FileUtils.getFileMimeType(_context, path);
                if (!(StringHelper.isEmpty(fileMime)) && fileMime.indexOf("image") >= 0) {
                    type = 3; // 图片
                } else {
                    type = 1; // 其它
                }

            }
        } catch (Exception e) {

        }
        return type;
    }

    /*
     * 文件转Base64字符串
     */
    public static String StreamBase64(String path) {
        // The whole file is read into memory before encoding, so its size bounds memory use.
        if (StringHelper.isEmpty(path)) {
            return "";
        }
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fis != null) {
                    fis.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty path, a missing file or an empty file all give ""; otherwise the collected
        // bytes are Base64-encoded.
        return bos == null || bos.size() == 0 ? "" : Base64Utils.encode(bos.toByteArray());
    }

    /**
     * 保存到sd卡
     *
     * @param bmap
     */
    public static void saveBitmapToSDCard(Bitmap bmap, String fileName) {
        FileOutputStream fout = null;
        try {
            // fileName is a full path, not a name inside a cache folder; PNG is lossless, so the
            // quality value 100 has no effect.
            fout = new FileOutputStream(fileName);
            bmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same result as fileSize, without the empty-path check.
     */
    public static long getFileSize(String filePath) {

        File file = new File(filePath);
        return file.exists() ? file.length() : 0;
    }

    /**
     * Used where a close failure must not hide the main result; errors are only logged.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks for loadServFile, each delivered through the Handler passed to it; progress
     * receives the expected total from the response header and the bytes written so far.
     */
    public interface FileLoadCallback {
        public void success(String url);

        public void fail(String url, int errCode);

        public void progress(String url, long fileSize, long curSize);
    }

    /**
     * The Handler is built on the calling thread, which therefore needs a Looper; every callback
     * runs on that thread while the download runs on the ThreadPoolFactory pool.
     */
    public static void asyncLoadServFile(final String actionUrl, final String dirName, final FileLoadCallback callback) {
        final Handler handler = new Handler();
        ThreadPoolFactory.submit(new Runnable() {

            @Override
            public void run() {
                loadServFile(actionUrl, dirName, handler, callback);
            }
        });

    }

    public static void loadServFile(final String actionUrl, String dirName, final Handler handler,
                                    final FileLoadCallback callback) {

        // An empty address returns without any callback.
        if (TextUtils.isEmpty(actionUrl)) {
            return;
        }
        try {
            final String fName = toFileName(actionUrl);
            // A non-empty cached file counts as success. success always receives the server
            // address, not the local path, so callers find the file with getLocalPath or with
            // getFullName and toFileName.
            if (isExist(dirName, fName)) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.success(actionUrl);
                    }
                });

            } else {
                // The empty target file exists before connecting, so a failed download has to
                // remove it, which the finally block below does.
                File file = createSDFile(dirName, fName);

                // The request uses the encoded address, while the cache name comes from the raw
                // address, matching the lookup above.
                String netUrl = StringHelper.encodeURL(actionUrl);
                URL url = new URL(netUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);

                // getContentLength gives -1 when the server sends no length, and that value
                // reaches progress unchanged; the connect timeout above is 5 * 1000 = 5000 ms.
                final long maxLen = conn.getContentLength();

                InputStream is = null;
                FileOutputStream fos = null;
                BufferedInputStream bis = null;
                boolean done = false;
                try {
                    // 获取到服务器返回过来的流对象
                    is = conn.getInputStream();
                    // 创建一个文件输出流对象
                    fos = new FileOutputStream(file);
                    // 创建一个缓冲区
                    bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // 已下载的长度
                    int total = 0;
                    // 循环读取流
                    while ((len = bis.read(buffer)) != -1) {
                        // Each chunk holds at most 1024 bytes and queues one progress post, so a
                        // 1048576-byte file posts at least 1024 messages.
                        fos.write(buffer, 0, len);
                        total += len;

                        // 获取当前下载量
                        final int sum = total;

                        // sum is copied into a final local because the Runnable runs later on the
                        // Handler thread, after total has moved on.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.progress(actionUrl, maxLen, sum);
                            }
                        });
                    }

                    // done becomes true only after every stream closed normally; if anything
                    // earlier throws, the finally block deletes the partial file and the exception
                    // reaches the catches below.
                    fos.flush();
                    fos.close();
                    bis.close();
                    is.close();
                    done = true;
                } finally {
                    // Closing a stream that is already closed does nothing, and the connection is
                    // released in every case.
                    closeQuietly(fos);
                    closeQuietly(bis);
                    closeQuietly(is);
                    conn.disconnect();
                    if (!done && file != null) {
                        file.delete();
                    }
                }

                // Posted only when the copy finished without throwing.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.success(actionUrl);
                    }
                });
            }

        } catch (FileNotFoundException e) {
            // Same mapping as loadAttachment: 10011 for FileNotFoundException or
            // MalformedURLException, 10004 for other IOExceptions and 10005 for anything else,
            // each posted to the Handler thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    callback.fail(actionUrl, 10011);
                }
            });
            e.printStackTrace();
        } catch (MalformedURLException e) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    callback.fail(actionUrl, 10011);
                }
            });

            e.printStackTrace();
        } catch (IOException e) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    callback.fail(actionUrl, 10004);
                }
            });

            e.printStackTrace();
        } catch (Exception e) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    callback.fail(actionUrl, 10005);
                }
            });

            e.printStackTrace();
        }
    }

}
