/*
 * Defines string keys for stored settings and tag data, plus four-digit tagCode strings. Tag
 * fields follow one naming pattern: a group prefix such as "person_tag" followed by "_id",
 * "_type", "_tag_name" or "_color", and the three other-tag slots add a trailing "_1" to "_3". No
 * two constants share a value, and nothing in the class links a tagCode to the key declared beside
 * it.
 */
package com.wellarix.thermometer.constants;

public class PrefKeys {
    /**
     * The life_tag fields are split: name and color sit here, while id and type sit near the end,
     * all under the lifeTagGroup prefix.
     */
    public static final String lifeTagNameKey = "life_tag_tag_name";                      // 生活标签 名字
    public static final String lifeTagColorKey = "life_tag_color";                       // 生活标签 颜色
    /**
     * This is slot 1 of the other-tag group. Slots 2 and 3 repeat the same four fields with their
     * own suffix, so adding a slot means adding all four.
     */
    public static final String otherTagId1Key = "other_tag_id_1";
    public static final String otherTagType1Key = "other_tag_type_1";
    public static final String otherTagName1Key = "other_tag_tag_name_1";
    public static final String otherTagColor1Key = "other_tag_color_1";
    public static final String otherTagId2Key = "other_tag_id_2";
    public static final String otherTagType2Key = "other_tag_type_2";
    public static final String otherTagName2Key = "other_tag_tag_name_2";
    public static final String otherTagColor2Key = "other_tag_color_2";
    public static final String otherTagId3Key = "other_tag_id_3";
    public static final String otherTagType3Key = "other_tag_type_3";
    public static final String otherTagName3Key = "other_tag_tag_name_3";
    public static final String otherTagColor3Key = "other_tag_color_3";
    public static final String physiologicalPeriodDataKey = "physiological_period_data";
    /**
     * These values differ from CacheKeys strings such as "key_bbt", so keys from the two classes
     * never match by value.
     */
    public static final String saveMinuteDataKey = "save_minutedata_key";                  // 保存实时体温数据
    public static final String saveBbteDataKey = "save_bbtedata_key";                    // 保存多天体温数据
    public static final String saveSleepParserDataKey = "save_sleepparserdata_key";           // 睡眠统计数据
    public static final String menstruationRangeKey = "menstruation_range_key";
    public static final String menstruationDayKey = "menstruation_day_key";               // 参数 经期时间
    public static final String lawKey = "law_key";
    public static final String floatDayValueKey = "float_day_value";                     // 排卵期 前几天 ,后几天时间参数
    public static final String mensesDayKey = "menses_day_key";                       // 经期长度
    public static final String symptomIdKey = "symptom_id_key";
    // 锁定排卵期
    public static final String lockMenstruationKey = "lock_menstruation_key";     // 锁定取值
    public static final String lockMenstruationPeriodKey = "lock_menstruation_period_key";
    /**
     * The tagCode values run 1001–1002, 2001–2006 and 3001–3004. Each is a String, so compare them
     * with equals rather than ==.
     */
    public static final String tagCode1001 = "1001";
    // 锁定浮动天数
    public static final String lockFloatValueKey = "lock_float_value_key";       // 锁定取值
    public static final String tagCode1002 = "1002";
    // 锁定上次月经时间
    public static final String lastTimeKey = "last_time_key";                   // 锁定取值
    public static final String tagCode2001 = "2001";


    public static final String deleteLockCycleKey = "delete_lock_cycle_key";
    public static final String tagCode2002 = "2002";
    // 保存记下的条目
    public static final String saveRememberKey = "save_remember_key";
    public static final String tagCode2003 = "2003";
    // 保存危机条目
    public static final String saveCriticalKey = "save_critical_key";
    public static final String tagCode2004 = "2004";
    // 修改用户标签
    public static final String alterUserLabelAction = "alter_user_label_action";
    public static final String tagCode2005 = "2005";
    public static final String minValueKey = "minvaluekey_string";
    public static final String tagCode2006 = "2006";
    public static final String pathologicalMarkersKey = "pathological_markers_key";
    public static final String tagCode3001 = "3001";
    // 保存预产期条目
    public static final String expectedDateOfConfinementKey = "expected_date_of_confinement_key";
    public static final String tagCode3002 = "3002";
    // 用户上传头像
    public static final String receiveHeadPortraitImageAction = "receive_head_portrait_image_action";
    public static final String tagCode3003 = "3003";
    // 重复提醒
    public static final String repeatRemindKey = "repeat_remind_key";
    public static final String tagCode3004 = "3004";

    /**
     * These are the group prefixes. Each id, type, name and color constant below equals its group
     * plus a suffix; for example, personTagGroup + "_tag_name" gives "person_tag_tag_name".
     */
    public static final String personTagGroup  = "person_tag";                              // 个人标签
    public static final String ageTagGroup     = "age_tag";                                 // 年龄标签
    public static final String lifeTagGroup  = "life_tag";                                  //生活标签
    public static final String otherTagGroup   = "other_tag";                               // 其他标签
    public static final String personTagId     = "person_tag_id";
    public static final String personTagType   = "person_tag_type";
    public static final String personTagName   = "person_tag_tag_name";
    public static final String personTagColor  = "person_tag_color";
    /**
     * The age group has all four fields. Keep them in step with the person group if the naming
     * pattern changes.
     */
    public static final String ageTagId        = "age_tag_id";
    public static final String ageTagType      = "age_tag_type";
    public static final String ageTagName      = "age_tag_tag_name";
    public static final String ageTagColor     = "age_tag_color";
    public static final String lifeTagId       = "life_tag_id";                             //生活标签Id
    /**
     * Together with lifeTagNameKey and lifeTagColorKey above, this completes the four life_tag
     * fields.
     */
    public static final String lifeTagType     = "life_tag_type";                           //生活标签Type
}
