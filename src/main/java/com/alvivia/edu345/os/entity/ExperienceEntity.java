package com.alvivia.edu345.os.entity;

import java.io.Serializable;

/**
 * 经验实体类
 * 
 */
public class ExperienceEntity implements Serializable
{
    
    /**
     * 经验ID
     */
    public String itemID;
    
    /**
     * 内容
     */
    public String itemBody;
    
    /**
     * 位置名称
     */
    public String itemGpsName;
    
    /**
     * 位置经纬度
     */
    public String itemGps;
    
    /**
     * 关联的文章ID
     */
    public String itemArticle;
    
    /**
     * 首次发布日期
     */
    public String itemFirstDate;
    
    /**
     * 最后修改日期
     */
    public String itemLastDate;
    
    /**
     * 经验属主（发布人）
     */
    public String itemOwn;
    
    /**
     * Sets nothing. ArticleExperience calls it through super(), so all inherited fields start
     * null. Article declares fields with the same names but is not a subtype of this class.
     */
    public ExperienceEntity ()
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
     * @param itemID 要设置的 itemID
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
     * @param itemBody 要设置的 itemBody
     */
    public void setItemBody (String itemBody)
    {
        this.itemBody = itemBody;
    }
    
    /**
     * @return itemGpsName
     */
    
    public String getItemGpsName ()
    {
        return itemGpsName;
    }
    
    /**
     * @param itemGpsName 要设置的 itemGpsName
     */
    public void setItemGpsName (String itemGpsName)
    {
        this.itemGpsName = itemGpsName;
    }
    
    /**
     * @return itemGps
     */
    
    public String getItemGps ()
    {
        // The coordinates are held as one String, and this class neither parses nor checks their
        // format.
        return itemGps;
    }
    
    /**
     * @param itemGps 要设置的 itemGps
     */
    public void setItemGps (String itemGps)
    {
        this.itemGps = itemGps;
    }
    
    /**
     * @return itemArticle
     */
    
    public String getItemArticle ()
    {
        // Holds only the related article's ID. ArticleExperience keeps that article's title
        // separately in itemArticleTitle_r.
        return itemArticle;
    }
    
    /**
     * @param itemArticle 要设置的 itemArticle
     */
    public void setItemArticle (String itemArticle)
    {
        this.itemArticle = itemArticle;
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
     * @return itemFirstDate
     */
    
    public String getItemFirstDate ()
    {
        // Accessor names here use a capital "D", unlike Article's getItemFirstdate. The same field
        // name therefore maps to different property names in the two classes.
        return itemFirstDate;
    }
    
    /**
     * @param itemFirstDate 要设置的 itemFirstDate
     */
    public void setItemFirstDate (String itemFirstDate)
    {
        this.itemFirstDate = itemFirstDate;
    }
    
    /**
     * @return itemLastDate
     */
    
    public String getItemLastDate ()
    {
        return itemLastDate;
    }
    
    /**
     * @param itemLastDate 要设置的 itemLastDate
     */
    public void setItemLastDate (String itemLastDate)
    {
        this.itemLastDate = itemLastDate;
    }
}
