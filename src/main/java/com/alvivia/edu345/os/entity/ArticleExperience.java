/*
 * Extends the experience record with fields shown alongside it: comment and like counts, owner
 * name and photo, the linked article title, the owner's type, a liked flag and an array of
 * attached files. getFileBeans turns that array into a new list on each call. Adding to or
 * removing from that list does not alter itemRes_r, though both hold the same FileBean objects.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章关联经验
 * 
 */
public class ArticleExperience extends ExperienceEntity implements Serializable
{
    /**
     * The comment count is a String while the like count below is an int; Article keeps both as
     * Strings.
     */
    public String itemCommentsCount_r;
    
    public int    itemLikesCount_r;
    
    /**
     * 用户名
     */
    public String itemOwnName_r;
    
    /**
     * 用户头像
     */
    public String itemPhoto_r;
    
    /**
     * 经验所关联的文章标题
     */
    public String itemArticleTitle_r;
    
    /**
     * 用户的身份类型
     */
    public String itemUserType_r;
    
    /**
     * 是否已经点赞
     */
    public String itemIsLike_r;
    
    /**
     * 图片列表
     */
    public FileBean itemRes_r[];
    
    /**
     * <默认构造函数>
     */
    public ArticleExperience ()
    {
        // Runs the ExperienceEntity constructor, which sets nothing, so every field starts null or
        // 0.
        super();
    }
    
    /**
     * 获取图片列表
     * @return
     */
    public List<FileBean> getFileBeans ()
    {
        List<FileBean> results = new ArrayList<FileBean>();
        // A null or zero-length itemRes_r yields an empty list, never null; null elements inside
        // the array are added as they are.
        if(null != itemRes_r && itemRes_r.length != 0){
            for(FileBean file : itemRes_r){
                results.add(file);
            }
        }
        return results;
    }
    
    /**
     * @return itemCommentsCount_r
     */
    
    public String getItemCommentsCount_r ()
    {
        return itemCommentsCount_r;
    }
    
    /**
     * @param itemCommentsCount_r 要设置的 itemCommentsCount_r
     */
    public void setItemCommentsCount_r (String itemCommentsCount_r)
    {
        this.itemCommentsCount_r = itemCommentsCount_r;
    }
    
    /**
     * @return itemLikesCount_r
     */
    
    public int getItemLikesCount_r ()
    {
        return itemLikesCount_r;
    }
    
    /**
     * @param itemLikesCount_r 要设置的 itemLikesCount_r
     */
    public void setItemLikesCount_r (int itemLikesCount_r)
    {
        this.itemLikesCount_r = itemLikesCount_r;
    }
    
    /**
     * @return itemOwnName_r
     */
    
    public String getItemOwnName_r ()
    {
        return itemOwnName_r;
    }
    
    /**
     * @param itemOwnName_r 要设置的 itemOwnName_r
     */
    public void setItemOwnName_r (String itemOwnName_r)
    {
        this.itemOwnName_r = itemOwnName_r;
    }
    
    /**
     * @return itemPhoto_r
     */
    
    public String getItemPhoto_r ()
    {
        return itemPhoto_r;
    }
    
    /**
     * @param itemPhoto_r 要设置的 itemPhoto_r
     */
    public void setItemPhoto_r (String itemPhoto_r)
    {
        this.itemPhoto_r = itemPhoto_r;
    }
    
    /**
     * @return itemRes_r
     */
    
    public FileBean[] getItemRes_r ()
    {
        return itemRes_r;
    }
    
    /**
     * @param itemRes_r 要设置的 itemRes_r
     */
    public void setItemRes_r (FileBean[] itemRes_r)
    {
        this.itemRes_r = itemRes_r;
    }
    
    /**
     * The getter and setter names differ (ExperienceArticleTitle versus ItemArticleTitle_r), so
     * tools that pair accessors by name see two properties for one field.
     */
    public String getExperienceArticleTitle ()
    {
        return itemArticleTitle_r;
    }
    
    /**
     * @param itemArticleTitle_r 要设置的 itemArticleTitle_r
     */
    public void setItemArticleTitle_r (String itemArticleTitle_r)
    {
        this.itemArticleTitle_r = itemArticleTitle_r;
    }
    
}
