package com.wellarix.thermometer.entity.net;

public class KnowledgeListDateBean {
    public String id;   // 知识汇id
    public String title; // 知识汇标题
    public String brief;  // 知识简介
    /**
     * Stored as an int count of tenths, so 12 shows as 1.2 and 1 shows as 0.1. Divide by 10 to
     * display.
     */
    public int version_no; //"12" 版本号 1->0.1  12->1.2
    public String display_image;// 图片的url路径
    public String content; //"<open_url>?id=..." 如果是web应用就是打开的url, 如果是本地就是打开的数据库的id
    public String view_url; // 知识汇详情url
    public String create_time; // 创建时间 排序
    public int clicks_no; //点击数
    public String class_id; //    分类的ID
    public boolean isLook = false;
}
