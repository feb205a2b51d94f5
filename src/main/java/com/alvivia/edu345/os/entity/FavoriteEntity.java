/*
 * Public-field record for one favorited item, with no constructor, accessors or Serializable
 * marker; callers read and write the fields directly.
 */
package com.alvivia.edu345.os.entity;

import java.util.List;

/**
 * 收藏实体
 * 
 */
public class FavoriteEntity
{
    public String       itemID;
    /**
     * 收藏条目的名称
     */
    public String       itemName;
    /**
     * 身份标签: 老师,专业人士，家长等
     */
    public String        item_identifytags_r;
    /**
     * 是否回答
     */
    public int          item_isaccept_r;
    /**
     * 收藏的时间
     */
    public String       item_firstdate;
    /**
     * 收藏的简短描述
     */
    public String       itemBody;
    /**
     * 收藏的类型,是资讯或问题
     */
    public String       itemKind;
    /**
     * 收藏者的id
     */
    public String       itemOwn;
    /**
     * 收藏者的昵称
     */
    public String       itemOwnName;
    /**
     * 收藏者的头像链接
     */
    public String       itemOwnPhoto;
    /**
     * 收藏的修改时间
     */
    public String       itemLastDate;
    
    /**
     * Attachments appear both as this array and as fileBeanList below; nothing here keeps the two
     * in step, so each must be filled on its own.
     */
    public FileBean[]   itemRes;
    
    public List<FileBean>   fileBeanList;
    
    /**
     * 评论数量
     */
    public String       commentsNum;
}
