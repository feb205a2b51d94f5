package com.alvivia.edu345.os.entity;

import java.util.List;

/**
 * 本地图片相册
 * 
 */
public class ImageBucket
{
    /**
     * 照片数量
     */
    public int count = 0;
    
    /**
     * 相册名称
     */
    public String bucketName;
    
    /**
     * 文件列表
     */
    public List<ImageItem> imageList;
}
