/*
 * LitePal-persisted entry of a knowledge list, holding ids, title, brief, content, image, link,
 * creation time, click count and version number. Setters return this for chaining. The string
 * setters pass their argument through an empty check with "" as the fallback, and the two int
 * setters store values unchanged. No field has an initializer, so a string getter returns null for
 * any field never set, and the ints read 0.
 */
package com.wellarix.thermometer.entity.db;

import android.text.TextUtils;

import com.wellarix.thermometer.utils.TextDefaults;

import org.litepal.crud.LitePalSupport;

public class KnowledgeListDateDB extends LitePalSupport {

    private String brief;
    private String classId;
    private int clicksNo;
    private String content;
    private String createTime;
    private String displayImage;
    private String knowledgeId;
    private String title;
    private int versionNo;
    private String viewUrl;

    public String getBrief() {
        return brief;
    }

    public String getClassId() {
        return classId;
    }

    public int getClicksNo() {
        return clicksNo;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDisplayImage() {
        return displayImage;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public String getTitle() {
        return title;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    /**
     * Empty input is handed to TextDefaults.defaultIfEmpty with "" as the replacement, the same
     * pattern used by the other string setters except setCreateTime.
     */
    public KnowledgeListDateDB setBrief(String brief) {
        this.brief = TextDefaults.defaultIfEmpty(brief, "");
        return this;
    }

    public KnowledgeListDateDB setClassId(String classId) {
        this.classId = TextDefaults.defaultIfEmpty(classId, "");
        return this;
    }

    /**
     * Counts are stored as given with no lower bound, so a negative value is kept.
     */
    public KnowledgeListDateDB setClicksNo(int clicksNo) {
        this.clicksNo = clicksNo;
        return this;
    }

    public KnowledgeListDateDB setContent(String content) {
        this.content = TextDefaults.defaultIfEmpty(content, "");
        return this;
    }

    public KnowledgeListDateDB setCreateTime(String createTime) {
        // TextUtils.isEmpty is true for both null and "", so setCreateTime(null) stores "" and a
        // later getCreateTime returns "" instead of null.
        this.createTime = TextUtils.isEmpty(createTime) ? "" : createTime;
        return this;
    }

    public KnowledgeListDateDB setDisplayImage(String displayImage) {
        this.displayImage = TextDefaults.defaultIfEmpty(displayImage, "");
        return this;
    }

    public KnowledgeListDateDB setKnowledgeId(String knowledgeId) {
        this.knowledgeId = TextDefaults.defaultIfEmpty(knowledgeId, "");
        return this;
    }

    public KnowledgeListDateDB setTitle(String title) {
        this.title = TextDefaults.defaultIfEmpty(title, "");
        return this;
    }

    public KnowledgeListDateDB setVersionNo(int versionNo) {
        this.versionNo = versionNo;
        return this;
    }

    public KnowledgeListDateDB setViewUrl(String viewUrl) {
        this.viewUrl = TextDefaults.defaultIfEmpty(viewUrl, "");
        return this;
    }
}
