/*
 * Serializable entry for one local gallery image: its id, thumbnail and full path, and a selection
 * flag that starts false.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;

/**
 * 图片映像，本地相册图片展示列表使用
 * 
 */
public class ImageItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * 映像id
     */
    public String             imageId;
    
    /**
     * 图片缩略图路径
     */
    public String             thumbnailPath;
    
    /**
     * 图片路径
     */
    public String             imagePath;
    
    /**
     * 是否被选中
     */
    public boolean            isSelected = false;
}
