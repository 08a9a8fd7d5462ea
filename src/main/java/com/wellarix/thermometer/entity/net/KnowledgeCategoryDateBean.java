/*
 * Knowledge category with an id, a name and an image; selected starts false on each new instance.
 */
package com.wellarix.thermometer.entity.net;

public class KnowledgeCategoryDateBean {
    public String id;   // 分类ID
    public String name; // 分类名称
    public String display_image;   // 分类背景图
    public boolean selected  = false; // 是否选中
}
