/*
 * Private-field holder for one displayed entry: an id, a type, a URL, the display text and a hint
 * for that text, all reached through plain getters and setters.
 */
package com.alvivia.edu345.os.entity;

/**
 * 经验记录具体条目
 * 
 */
public class ManagerItem
{
    /**
     * The four-argument constructor does not set this, so it stays null until setItemId is called.
     */
    private String itemId;
    
    /**
     * A free-form String; no values are defined or checked here.
     */
    private String type;
    
    /**
     * 具体条目的Url
     */
    private String itemUrl;

    /**
     * 具体条目显示的文字
     */
    private String itemString;

    /**
     * 具体条目显示文字的示意
     */
    private String itemStringTip;

    /**
     * <默认构造函数>
     */
    public ManagerItem()
    {
        
    }

    /**
     * <构造函数>
     */
    public ManagerItem(String type, String itemUrl, String itemString, String itemStringTip)
    {
        // Arguments run type, URL, text, hint, and all are Strings, so a swapped pair compiles and
        // lands in the wrong fields.
        super();
        this.type = type;
        this.itemUrl = itemUrl;
        this.itemString = itemString;
        this.itemStringTip = itemStringTip;
    }

    /**
     * @return itemId
     */
    
    public String getItemId ()
    {
        // Null for entries built by either constructor until setItemId runs.
        return itemId;
    }

    /**
     * @param itemId 要设置的 itemId
     */
    public void setItemId (String itemId)
    {
        this.itemId = itemId;
    }
    
    /**
     * @return itemUrl
     */
    
    public String getItemUrl ()
    {
        return itemUrl;
    }
    
    /**
     * @param itemUrl 要设置的 itemUrl
     */
    public void setItemUrl (String itemUrl)
    {
        this.itemUrl = itemUrl;
    }
    
    /**
     * @return itemString
     */
    
    public String getItemString ()
    {
        return itemString;
    }
    
    /**
     * @param itemString 要设置的 itemString
     */
    public void setItemString (String itemString)
    {
        this.itemString = itemString;
    }
    
    /**
     * @return itemStringTip
     */
    
    public String getItemStringTip ()
    {
        return itemStringTip;
    }
    
    /**
     * @param itemStringTip 要设置的 itemStringTip
     */
    public void setItemStringTip (String itemStringTip)
    {
        this.itemStringTip = itemStringTip;
    }
    
    /**
     * @return type
     */
    
    public String getType ()
    {
        return type;
    }
    
    /**
     * @param type 要设置的 type
     */
    public void setType (String type)
    {
        this.type = type;
    }
}
