/*
 * Serializable description of one media file: ids, title, type, remote and thumbnail URLs, order
 * number, local path and a state flag. All fields are public with plain accessors. Only the flag's
 * getter and setter are synchronized, locking on the FileBean itself. Every other access takes no
 * lock, including direct field writes and the full constructor.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;

/**
 * 媒体文件基类
 * 
 */
public class FileBean implements Serializable
{
    
    /**
     * Checked by Java serialization when a FileBean is read back; changing it makes earlier
     * serialized FileBeans unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 媒体文件id
     */
    public String             gres_id;
    /**
     * 媒体相关经验id
     */
    public String             gres_noteid;
    /**
     * 媒体的标题
     */
    public String             gres_title;
    /**
     * 媒体类型: 音频，图片，视频，文档
     */
    public String             gres_type;
    /**
     * 媒体的远程地址
     */
    public String             gres_url;
    /**
     * 媒体的迷你路径, 用于给需要缩略图的地方使用
     */
    public String             gres_miniurl;
    /**
     * 媒体的顺序编号
     */
    public String             gres_no;
    /**
     * 媒体的本地路径, 仅在android本地使用
     */
    public String             gres_local;
    
    /**
     * 媒体文件的状态
     * <ul>
     * <li> 0 , 文件改动但未同步</li>
     * <li> 1 , 文件需要下载</li>
     * <li> 2 , 文件未改动不需要任何操作</li>
     * <li> 3 , 文件需要删除</li>
     * </ul>
     * 
     */
    public int                gres_flag;
    
    public FileBean ()
    {
        super();
    }
    
    /**
     * Parameters follow field order, and eight of them are Strings, so swapping two compiles and
     * stores values in the wrong fields.
     */
    public FileBean (String gres_id, String gres_noteid, String gres_title, String gres_type, String gres_url,
            String gres_miniurl, String gres_no, String gres_local, int gres_flag)
    {
        super();
        this.gres_id = gres_id;
        this.gres_noteid = gres_noteid;
        this.gres_title = gres_title;
        this.gres_type = gres_type;
        this.gres_url = gres_url;
        this.gres_miniurl = gres_miniurl;
        this.gres_no = gres_no;
        this.gres_local = gres_local;
        this.gres_flag = gres_flag;
    }
    
    public String getGres_id ()
    {
        return gres_id;
    }
    
    public void setGres_id (String gres_id)
    {
        this.gres_id = gres_id;
    }
    
    public String getGres_noteid ()
    {
        return gres_noteid;
    }
    
    public void setGres_noteid (String gres_noteid)
    {
        this.gres_noteid = gres_noteid;
    }
    
    public String getGres_title ()
    {
        return gres_title;
    }
    
    public void setGres_title (String gres_title)
    {
        this.gres_title = gres_title;
    }
    
    public String getGres_type ()
    {
        return gres_type;
    }
    
    public void setGres_type (String gres_type)
    {
        this.gres_type = gres_type;
    }
    
    public String getGres_url ()
    {
        return gres_url;
    }
    
    public void setGres_url (String gres_url)
    {
        this.gres_url = gres_url;
    }
    
    public String getGres_miniurl ()
    {
        return gres_miniurl;
    }
    
    public void setGres_miniurl (String gres_miniurl)
    {
        this.gres_miniurl = gres_miniurl;
    }
    
    public String getGres_no ()
    {
        // The order number is a String, so comparing it as text puts "10" before "2"; parse it
        // when ordering numerically.
        return gres_no;
    }
    
    public void setGres_no (String gres_no)
    {
        this.gres_no = gres_no;
    }
    
    public String getGres_local ()
    {
        return gres_local;
    }
    
    public void setGres_local (String gres_local)
    {
        this.gres_local = gres_local;
    }
    
    /**
     * gres_flag 媒体文件的状态
     * <ul>
     * <li> 0 , 文件改动但未同步</li>
     * <li> 1 , 文件需要下载</li>
     * <li> 2 , 文件未改动不需要任何操作</li>
     * <li> 3 , 文件需要删除</li>
     * </ul>
     * 
     * 
     * @return 返回gres_flag
     */
    
    public synchronized int getGres_flag ()
    {
        // Synchronized on this FileBean, so a read here sees a value written through setGres_flag
        // on another thread; reads of the public field itself bypass that lock.
        return gres_flag;
    }
    
    /**
     * 设置媒体文件的状态
     * <ul>
     * <li> 0 , 文件改动但未同步</li>
     * <li> 1 , 文件需要下载</li>
     * <li> 2 , 文件未改动不需要任何操作</li>
     * <li> 3 , 文件需要删除</li>
     * </ul>
     * 
     * @param gres_flag 设置 gres_flag
     */
    public synchronized void setGres_flag (int gres_flag)
    {
        // Accepts any int: only 0 to 3 are documented, and nothing here rejects other values.
        this.gres_flag = gres_flag;
    }
}
