package com.alvivia.edu345.os.entity;

/**
 * 图片绘制节点
 * 
 */
public class BitmapPointEntity
{
    /**
     * 当前节点的索引
     */
    public int   index = -1;

    /**
     * 坐标 x
     */
    public float x;

    /**
     * 坐标 y
     */
    public float y;

    /**
     * 绘制宽度
     */
    public float width;

    /**
     * 绘制高度
     */
    public float height;

    /**
     * 设备相关参数
     */
    public static int devide      = 1;
}
