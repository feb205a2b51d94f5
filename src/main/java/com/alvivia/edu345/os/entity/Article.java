/*
 * Serializable data holder for one article: its id, body and text, status, publish flag, owner,
 * first and last dates, counts, attached files and related experience records. Every field is
 * public, and most have a getter and setter that read or write that field and nothing else, so a
 * value set through either route is seen by both. No method validates, converts or copies. Lists
 * and arrays are held by reference. An Article built by the no-argument constructor starts with
 * null references and zero ints.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;
import java.util.List;

public class Article implements Serializable
{
    /**
     * Java serialization compares this value when an Article is read back, so changing it makes
     * earlier serialized Articles unreadable; unlike the one in FileBean and ImageItem, it is
     * public.
     */
    public static final long serialVersionUID = 1L;
    
    /**
     * 文章ID
     */
    public String            itemID;
    /**
     * 文章内容
     */
    public String            itemBody;
    /**
     * 状态
     */
    public int               itemSta;
    /**
     * 简介
     */
    public String            itemName;
    /**
     * 首次发布时间
     */
    public String            itemFirstDate;
    /**
     * 最后修改时间
     */
    public String            itemLastDate;
    /**
     * 用户名 r
     */
    public String            itemOwnName_r;
    /**
     * 发表人ID
     */
    public String            itemOwn;
    /**
     * 用户头像
     */
    public String            itemPhoto_r;
    /**
     * 标签 r
     */
    public String            itemIdentifytags_r;
    /**
     * 文章内容
     */
    public String            articleText;
    
    /**
     * The read count is a String, as are the comment and like counts below, so callers must parse
     * it before arithmetic and must allow for null when it was never set.
     */
    public String            readNum;
    
    /**
     * 附件列表
     */
    public List<FileBean>    fileList;
    
    /**
     * 文章封面
     */
    public String            itemFirstPicture_r;
    
    /**
     * 评论数量
     */
    public String            itemCommentsCount_r;
    
    /**
     * 点赞数量
     */
    public String            itemLikesCount_r;
    
    /**
     * Unlike its neighbours it has no getter or setter, so it is reached only through the public
     * field, and it stays 0 unless assigned.
     */
    public int               itemIsLikes_r;
    
    /**
     * 是否公开
     */
    public int            itemPublic;
    /**
     * 是否收藏
     */
    public int            itemIsfavorite_r;
    
    /**
     * Separate from itemLastDate; no method here copies one into the other.
     */
    public String            updateTime;
    
    /**
     * 相关经验列表
     */
    public ArticleExperience item_exps[];
    
    /**
     * Sets nothing: reference fields stay null and int fields stay 0 until setters or direct field
     * writes fill them.
     */
    public Article ()
    {
        
    }
    
    /**
     * @return itemID
     */
    
    public String getItemID ()
    {
        return itemID;
    }
    
    /**
     * @param itemID
     */
    
    public void setItemID (String itemID)
    {
        this.itemID = itemID;
    }
    
    /**
     * @return itemBody
     */
    
    public String getItemBody ()
    {
        return itemBody;
    }
    
    /**
     * @param itemBody
     */
    
    public void setItemBody (String itemBody)
    {
        this.itemBody = itemBody;
    }
    
    /**
     * @return itemSta
     */
    
    public int getItemSta ()
    {
        return itemSta;
    }
    
    /**
     * @param itemSta 要设置的 itemSta
     */
    public void setItemSta (int itemSta)
    {
        this.itemSta = itemSta;
    }
    
    /**
     * @return itemPublic
     */
    
    public int getItemPublic ()
    {
        return itemPublic;
    }
    
    /**
     * @param itemPublic 要设置的 itemPublic
     */
    public void setItemPublic (int itemPublic)
    {
        this.itemPublic = itemPublic;
    }
    
    /**
     * @return itemFirstDate
     */
    
    public String getItemFirstdate ()
    {
        // The accessor spells the property Firstdate while the field is itemFirstDate, so code
        // that maps by accessor name and code that maps by field name use different keys; the same
        // holds for Lastdate and Ownname_r below.
        return itemFirstDate;
    }
    
    /**
     * @param itemFirstDate 要设置的 itemFirstDate
     */
    public void setItemFirstdate (String itemFirstDate)
    {
        this.itemFirstDate = itemFirstDate;
    }
    
    /**
     * @return itemLastDate
     */
    
    public String getItemLastdate ()
    {
        return itemLastDate;
    }
    
    /**
     * @param itemLastDate 要设置的 itemLastDate
     */
    public void setItemLastdate (String itemLastDate)
    {
        this.itemLastDate = itemLastDate;
    }
    
    /**
     * @return itemOwnName_r
     */
    
    public String getItemOwnname_r ()
    {
        return itemOwnName_r;
    }
    
    /**
     * @param itemOwnName_r 要设置的 itemOwnName_r
     */
    public void setItemOwnname_r (String itemOwnName_r)
    {
        this.itemOwnName_r = itemOwnName_r;
    }
    
    /**
     * @return itemOwn
     */
    
    public String getItemOwn ()
    {
        return itemOwn;
    }
    
    /**
     * @param itemOwn 要设置的 itemOwn
     */
    public void setItemOwn (String itemOwn)
    {
        this.itemOwn = itemOwn;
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
     * @return itemIdentifytags_r
     */
    
    public String getItemIdentifytags_r ()
    {
        return itemIdentifytags_r;
    }
    
    /**
     * @param itemIdentifytags_r 要设置的 itemIdentifytags_r
     */
    public void setItemIdentifytags_r (String itemIdentifytags_r)
    {
        this.itemIdentifytags_r = itemIdentifytags_r;
    }
    
    /**
     * @return updateTime
     */
    
    public String getUpdateTime ()
    {
        return updateTime;
    }
    
    /**
     * @param updateTime 要设置的 updateTime
     */
    public void setUpdateTime (String updateTime)
    {
        this.updateTime = updateTime;
    }
    
    /**
     * @return itemName
     */
    
    public String getItemName ()
    {
        return itemName;
    }
    
    /**
     * @param itemName 要设置的 itemName
     */
    public void setItemName (String itemName)
    {
        this.itemName = itemName;
    }
    
    public String getArticleText ()
    {
        // Kept apart from itemBody, which the field docs also call article content; neither
        // accessor touches the other field.
        return articleText;
    }
    
    public void setArticleText (String articleText)
    {
        this.articleText = articleText;
    }
    
    /**
     * @return fileList
     */
    
    public List<FileBean> getFileList ()
    {
        // Returns the stored list itself, so adding to or removing from it changes this Article's
        // attachments; null when never set.
        return fileList;
    }
    
    /**
     * @param fileList 要设置的 fileList
     */
    public void setFileList (List<FileBean> fileList)
    {
        // Stores the caller's list reference, so later changes the caller makes to that list show
        // up here.
        this.fileList = fileList;
    }
    
    /**
     * @return itemFirstPicture_r
     */
    
    public String getItemFirstpicture_r ()
    {
        // The accessor name uses Firstpicture while the field is itemFirstPicture_r.
        return itemFirstPicture_r;
    }
    
    /**
     * @param itemFirstPicture_r 要设置的 itemFirstPicture_r
     */
    public void setItemFirstpicture_r (String itemFirstPicture_r)
    {
        this.itemFirstPicture_r = itemFirstPicture_r;
    }
    
    /**
     * @return itemCommentsCount_r
     */
    
    public String getItemCommentCount ()
    {
        // The accessor property is itemCommentCount, singular and without _r, while the field is
        // itemCommentsCount_r; the like-count accessors below follow the same pattern.
        return itemCommentsCount_r;
    }
    
    /**
     * @param itemCommentsCount_r 要设置的 itemCommentsCount_r
     */
    public void setItemCommentCount (String itemCommentsCount_r)
    {
        this.itemCommentsCount_r = itemCommentsCount_r;
    }
    
    /**
     * @return itemLikesCount_r
     */
    
    public String getItemLikeCount ()
    {
        return itemLikesCount_r;
    }
    
    /**
     * @param itemLikesCount_r 要设置的 itemLikesCount_r
     */
    public void setItemLikeCount (String itemLikesCount_r)
    {
        this.itemLikesCount_r = itemLikesCount_r;
    }
    
    /**
     * @return readNum
     */
    
    public String getReadNum ()
    {
        return readNum;
    }
    
    /**
     * @param readNum 要设置的 readNum
     */
    public void setReadNum (String readNum)
    {
        this.readNum = readNum;
    }
    
    /**
     * @return item_exps
     */
    
    public ArticleExperience[] getItem_exps ()
    {
        // Returns the array itself, so element changes are visible through this Article; null when
        // never set.
        return item_exps;
    }
    
    /**
     * @param item_exps 要设置的 item_exps
     */
    public void setItem_exps (ArticleExperience[] item_exps)
    {
        this.item_exps = item_exps;
    }
    
    /**
     * @return itemIsfavorite_r
     */
    
    public int getItemIsfavorite_r ()
    {
        return itemIsfavorite_r;
    }
    
    /**
     * @param itemIsfavorite_r 要设置的 itemIsfavorite_r
     */
    public void setItemIsfavorite_r (int itemIsfavorite_r)
    {
        this.itemIsfavorite_r = itemIsfavorite_r;
    }
}
