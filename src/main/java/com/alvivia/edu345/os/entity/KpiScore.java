package com.alvivia.edu345.os.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Kpi评分实体
 * 
 */
public class KpiScore
{
    /**
     * KPI记录ID
     */
    public String       itemID;
    
    /**
     * 属主的年级或者是班级的公用记录
     */
    public String       itemRoot;
    
    /**
     * KPI记录属主ID
     */
    public String       itemOwn;
    
    public String       itemOwnName_r;
    
    /**
     * 记录所属的月份
     */
    public String       itemMonth;
    
    /**
     * 记录数据期限的起始时间
     */
    public String       itemFirstDate;
    
    /**
     * 记录数据期限的结束时间
     */
    public String       itemLastDate;
    
    /**
     * KPI具体数据
     */
    public KpiEntity    itemScores[];
    
    /**
     * 该记录属主的身份标签
     */
    public String       itemOwnType_r;
    
    /**
     * A list copy of itemScores, built again by each setItemScores.
     */
    public List<KpiEntity> kpiList;
    
    /**
     * Sums getKpiList, so scores assigned to the itemScores field count too. A null element throws
     * NullPointerException.
     */
    public int getKpiScores(){
        int score = 0;
        if(getKpiList().isEmpty()){
            return score;
        }
        for(KpiEntity sub : kpiList){
            score += sub.value;
        }
        return score;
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
     * @return itemRoot
     */
    
    public String getItemRoot ()
    {
        return itemRoot;
    }
    
    /**
     * @param itemRoot 要设置的 itemRoot
     */
    public void setItemRoot (String itemRoot)
    {
        this.itemRoot = itemRoot;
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
     * @return itemMonth
     */
    
    public String getItemMonth ()
    {
        return itemMonth;
    }
    
    /**
     * @param itemMonth 要设置的 itemMonth
     */
    public void setItemMonth (String itemMonth)
    {
        this.itemMonth = itemMonth;
    }
    
    /**
     * @return itemFirstDate
     */
    
    public String getItemFirstDate ()
    {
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
    
    /**
     * @return itemScores
     */
    
    public KpiEntity[] getItemScores ()
    {
        return itemScores;
    }
    
    /**
     * @param itemScores 要设置的 itemScores
     */
    public void setItemScores (KpiEntity[] itemScores)
    {
        // Each call builds the list again from the new array.
        kpiList = new ArrayList<KpiEntity>();
        // A null or empty array still leaves an empty, non-null list.
        if(null != itemScores && itemScores.length > 0){
            for(KpiEntity kpi : itemScores){
                kpiList.add(kpi);
            }
        }
        this.itemScores = itemScores;
    }
    
    /**
     * @return itemOwnType_r
     */
    
    public String getItemOwnType ()
    {
        // The accessor name drops the "_r" of itemOwnType_r, so name-based mapping sees
        // "itemOwnType".
        return itemOwnType_r;
    }
    
    /**
     * @param itemOwnType 要设置的 itemOwnType_r
     */
    public void setItemOwnType (String itemOwnType)
    {
        this.itemOwnType_r = itemOwnType;
    }
    
    /**
     * @param kpiList 要设置的 kpiList
     */
    public void setKpiList (List<KpiEntity> kpiList)
    {
        // Passing null lets the next setItemScores or getKpiList rebuild the list from itemScores.
        this.kpiList = kpiList;
    }
    
    /**
     * @return kpiList
     */
    
    public List<KpiEntity> getKpiList ()
    {
        // Builds the list lazily from itemScores and never returns null.
        if(kpiList == null){
            kpiList = new ArrayList<KpiEntity>();
            if(null != itemScores && itemScores.length > 0){
                for(KpiEntity kpi : itemScores){
                    kpiList.add(kpi);
                }
            }
        }
        return kpiList;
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
}
