/*
 * Serializable user profile: id, nickname, phone, photo path, school and class, role, admin flag,
 * counts and free text. Most setters write only their own field, but four link pairs. A positive
 * focus count written through either setItemFocusCount or setItemFociCount is copied into the
 * other field. A positive itemFansCount_r is copied into itemFansCount, a positive itemIsFocus_r
 * into itemIsFocus, and a non-empty itemUserType into userType. The order of setter calls
 * therefore decides which value survives, and zero, negative or empty values never overwrite the
 * partner field.
 */
package com.alvivia.edu345.os.entity;

import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.util.StringHelper;

import java.io.Serializable;

/**
 * 用户实体类
 * 
 */
public class Person implements Serializable
{
    
    /**
     * Checked by Java serialization when a Person is read back; changing it makes earlier
     * serialized Persons unreadable.
     */
    private static final long serialVersionUID = -8528616162741451032L;
    
    /**
     * 用户ID
     */
    public String            itemID;
    
    /**
     * 用户昵称
     */
    public String            itemName;
    
    /**
     * 用户电话
     */
    public String            mobilePhone;
    
    /**
     * 头像相对路径
     */
    public String            itemPhoto;
    
    /**
     * 在某用户看来,该用户是否是关注者
     */
    public int               itemIsFocus;
    
    /**
     * 同步接口返回的关注状态
     */
    public int               itemIsFocus_r;
    
    /**
     * 用户文章数
     */
    public int               itemArticlesCount;
    
    /**
     * 用户粉丝数
     */
    public int               itemFansCount;
    
    /**
     * 当前用户关注的用户数量
     */
    public int               itemFocusCount;
    
    /**
     * Kept equal to itemFocusCount whenever either focus setter receives a positive value; a
     * setter given 0 or less changes only its own field.
     */
    public int               itemFociCount;
    
    /**
     * 用户粉丝数(同步接口返回的)
     */
    public int               itemFansCount_r;
    
    /**
     * 问题数量
     */
    public int               itemAnswersCount;
    
    /**
     * 用户身份类别 <br>
     * <b>身份类别 </b>: <br>
     * <ul>
     * <li>老师</li>
     * <li>学生</li>
     * <li>家长</li>
     * <li>专业人士</li>
     * </ul>
     */
    public String            userType = DataTypeEnum.Identity.PARENT.getName();
    
    /**
     * 是否是管理员
     * <ul>
     * <li> 1 - 是</li>
     * <li> 0 - 不是</li>
     * </ul>
     */
    public String            userIsAdmin;
    
    /**
     * 所在学校ID
     */
    public String            itemSchool;
    
    /**
     * 所在学校名称
     */
    public String            itemSchoolName;
    
    /**
     * 所在班级名称
     */
    public String            itemClassName;
    
    /**
     * 所在班级ID
     */
    public String            itemClass;
    
    /**
     * 用户提交经验的数量
     */
    public int               itemExpsCount;
    
    /**
     * 用户提交的各类任务的数量
     */
    public int               itemSubmitCount;
    
    /**
     * 用户关于的整合内容
     */
    public String            itemAbout;
    
    /**
     * 用户的所有Scores (未处理)
     */
    public String            itemScores_r;
    
    /**
     * 用户描写的内容
     */
    public String            itemBody;
    
    /**
     * 某用户的身份信息
     */
    public String            itemUserType;
    
    /**
     * The online flag is kept as a String and stored as given; no values are defined here.
     */
    public String            itemIsOnline_r;
    
    /**
     * <默认构造函数>
     */
    public Person ()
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
    
    /**
     * @return itemPhoto
     */
    
    public String getItemPhoto ()
    {
        return itemPhoto;
    }
    
    /**
     * @param itemPhoto 要设置的 itemPhoto
     */
    public void setItemPhoto (String itemPhoto)
    {
        this.itemPhoto = itemPhoto;
    }
    
    /**
     * @return userType
     */
    
    public String getUserType ()
    {
        return userType;
    }
    
    /**
     * @param userType 要设置的 userType
     */
    public void setUserType (String userType)
    {
        // Plain assignment. A later setItemUserType with a non-empty value replaces it, and until
        // either runs, userType holds the PARENT name from its initializer.
        this.userType = userType;
    }
    
    /**
     * @param itemFansCount 要设置的 itemFansCount
     */
    public void setItemFansCount (int itemFansCount)
    {
        // Writes only itemFansCount. A later setItemFansCount_r with a positive value replaces it,
        // while an earlier one is overwritten by this call.
        this.itemFansCount = itemFansCount;
    }
    
    /**
     * @return itemFansCount
     */
    
    public int getItemFansCount ()
    {
        return itemFansCount;
    }
    
    /**
     * @return itemArticlesCount
     */
    
    public int getItemArticlesCount ()
    {
        return itemArticlesCount;
    }
    
    /**
     * @param itemArticlesCount 要设置的 itemArticlesCount
     */
    public void setItemArticlesCount (int itemArticlesCount)
    {
        this.itemArticlesCount = itemArticlesCount;
    }
    
    /**
     * @return itemIsFocus
     */
    
    public int getItemIsFocus ()
    {
        // Returns the local flag, which a positive setItemIsFocus_r overwrites; the other value is
        // read through getItemIsFocus_r.
        return itemIsFocus;
    }
    
    /**
     * @param itemIsFocus 要设置的 itemIsFocus
     */
    public void setItemIsFocus (int itemIsFocus)
    {
        // Writes only itemIsFocus; a later setItemIsFocus_r with a positive value replaces it.
        this.itemIsFocus = itemIsFocus;
    }
    
    /**
     * @return itemSchool
     */
    
    public String getItemSchool ()
    {
        return itemSchool;
    }
    
    /**
     * @param itemSchool 要设置的 itemSchool
     */
    public void setItemSchool (String itemSchool)
    {
        this.itemSchool = itemSchool;
    }
    
    /**
     * @return itemSchoolName
     */
    
    public String getItemSchoolName ()
    {
        return itemSchoolName;
    }
    
    /**
     * @param itemSchoolName 要设置的 itemSchoolName
     */
    public void setItemSchoolName (String itemSchoolName)
    {
        this.itemSchoolName = itemSchoolName;
    }
    
    /**
     * @return itemClassName
     */
    
    public String getItemClassName ()
    {
        return itemClassName;
    }
    
    /**
     * @param itemClassName 要设置的 itemClassName
     */
    public void setItemClassName (String itemClassName)
    {
        this.itemClassName = itemClassName;
    }
    
    /**
     * @return itemClass
     */
    
    public String getItemClass ()
    {
        return itemClass;
    }
    
    /**
     * @param itemClass 要设置的 itemClass
     */
    public void setItemClass (String itemClass)
    {
        this.itemClass = itemClass;
    }
    
    /**
     * @return itemExpsCount
     */
    
    public int getItemExpsCount ()
    {
        return itemExpsCount;
    }
    
    /**
     * @param itemExpsCount 要设置的 itemExpsCount
     */
    public void setItemExpsCount (int itemExpsCount)
    {
        this.itemExpsCount = itemExpsCount;
    }
    
    /**
     * @return itemAbout
     */
    
    public String getItemAbout ()
    {
        return itemAbout;
    }
    
    /**
     * @param itemAbout 要设置的 itemAbout
     */
    public void setItemAbout (String itemAbout)
    {
        this.itemAbout = itemAbout;
    }
    
    /**
     * @return itemScores_r
     */
    
    public String getItemScores_r ()
    {
        // Stored as one String and never parsed here.
        return itemScores_r;
    }
    
    /**
     * @param itemScores_r 要设置的 itemScores_r
     */
    public void setItemScores_r (String itemScores_r)
    {
        this.itemScores_r = itemScores_r;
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
     * @return itemFocusCount
     */
    
    public int getItemFocusCount ()
    {
        return itemFocusCount;
    }
    
    /**
     * @param itemFocusCount 要设置的 itemFocusCount
     */
    public void setItemFocusCount (int itemFocusCount)
    {
        // Copy only positive values into the mirror field. Example: setItemFocusCount(4) makes
        // both fields 4; then setItemFocusCount(0) sets itemFocusCount to 0 but leaves
        // itemFociCount at 4. The mirror is written directly, not through setItemFociCount, so the
        // two setters do not call each other.
        if(itemFocusCount > 0)
        {
            this.itemFociCount = itemFocusCount ;
        }
        this.itemFocusCount = itemFocusCount;
    }
    
    /**
     * @return itemFansCount_r
     */
    
    public int getItemFansCount_r ()
    {
        return itemFansCount_r;
    }
    
    /**
     * @param itemFansCount_r 要设置的 itemFansCount_r
     */
    public void setItemFansCount_r (int itemFansCount_r)
    {
        // A positive itemFansCount_r replaces itemFansCount. Example: setItemFansCount(5) then
        // setItemFansCount_r(8) leaves both at 8, whereas setItemFansCount_r(0) would leave
        // itemFansCount at 5 and set only itemFansCount_r to 0.
        if(itemFansCount_r > 0){
            this.itemFansCount = itemFansCount_r;
        }
        this.itemFansCount_r = itemFansCount_r;
    }
    
    /**
     * @return itemIsFocus_r
     */
    
    public int getItemIsFocus_r ()
    {
        return itemIsFocus_r;
    }
    
    /**
     * @param itemIsFocus_r 要设置的 itemIsFocus_r
     */
    public void setItemIsFocus_r (int itemIsFocus_r)
    {
        this.itemIsFocus_r = itemIsFocus_r;
        
        // Only a positive value is copied, so itemIsFocus keeps a value set earlier through
        // setItemIsFocus when itemIsFocus_r is 0 or negative.
        if(itemIsFocus_r > 0){
            this.itemIsFocus = itemIsFocus_r;
        }
    }
    
    /**
     * @return itemUserType
     */
    
    public String getItemUserType ()
    {
        return itemUserType;
    }
    
    /**
     * @param itemUserType 要设置的 itemUserType
     */
    public void setItemUserType (String itemUserType)
    {
        // When StringHelper.isEmpty reports the value empty, userType keeps its previous value,
        // initially the PARENT name, while itemUserType below still takes the new value, so the
        // two fields can differ.
        if(!(StringHelper.isEmpty(itemUserType))){
            this.userType = itemUserType;
        }
        
        this.itemUserType = itemUserType;
    }
    
    /**
     * @return itemAnswersCount
     */
    
    public int getItemAnswersCount ()
    {
        return itemAnswersCount;
    }
    
    /**
     * @param itemAnswersCount 要设置的 itemAnswersCount
     */
    public void setItemAnswersCount (int itemAnswersCount)
    {
        this.itemAnswersCount = itemAnswersCount;
    }
    
    /**
     * @return userIsAdmin
     */
    
    public String getUserIsAdmin ()
    {
        return userIsAdmin;
    }
    
    /**
     * @param userIsAdmin 要设置的 userIsAdmin
     */
    public void setUserIsAdmin (String userIsAdmin)
    {
        // Stored as given: the documented values are the Strings "1" and "0", and nothing here
        // checks them.
        this.userIsAdmin = userIsAdmin;
    }
    
    /**
     * @return itemSubmitCount
     */
    
    public int getItemSubmitCount ()
    {
        return itemSubmitCount;
    }
    
    /**
     * @param itemSubmitCount 要设置的 itemSubmitCount
     */
    public void setItemSubmitCount (int itemSubmitCount)
    {
        // Independent of itemExpsCount and itemArticlesCount; no setter here links these counts.
        this.itemSubmitCount = itemSubmitCount;
    }
    
    /**
     * @return itemIsOnline_r
     */
    
    public String getItemIsOnline_r ()
    {
        return itemIsOnline_r;
    }
    
    /**
     * @param itemIsOnline_r 要设置的 itemIsOnline_r
     */
    public void setItemIsOnline_r (String itemIsOnline_r)
    {
        this.itemIsOnline_r = itemIsOnline_r;
    }
    
    public int getItemFociCount ()
    {
        // Returns the mirror of itemFocusCount; see the two focus setters for when the values
        // differ.
        return itemFociCount;
    }
    
    /**
     * @param itemFociCount 要设置的 itemFociCount
     */
    public void setItemFociCount (int itemFociCount)
    {
        // Same rule as setItemFocusCount in the other direction: setItemFociCount(3) sets both to
        // 3, while setItemFociCount(-1) changes only itemFociCount.
        if(itemFociCount > 0 ){
            this.itemFocusCount = itemFociCount;
        }
        this.itemFociCount = itemFociCount;
    }
    
}
