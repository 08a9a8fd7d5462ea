/*
 * Stores the user's profile, cycle settings, labels and custom public entry in one private
 * preferences file, and reads each group back into the app's entity beans. Each group has paired
 * save and get methods over fixed keys. Most getters return null when every stored field still
 * holds its default, so callers can tell "never saved" from a saved value. saveUserBaseInfo turns
 * a server profile bean, in which "-1" marks an unset field, into the same picker positions,
 * display strings and date parts that the single-field save methods write, so the getters read
 * either source the same way. Writes use apply(), which updates memory at once and disk in the
 * background.
 */
package com.wellarix.thermometer.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.entity.DateBean;
import com.wellarix.thermometer.entity.FirstMenstruationAge;
import com.wellarix.thermometer.entity.MenstruationDay;
import com.wellarix.thermometer.entity.UserStatus;
import com.wellarix.thermometer.entity.net.CustomPublicBean;
import com.wellarix.thermometer.entity.net.LabelList;
import com.wellarix.thermometer.entity.net.MensesLawBean;
import com.wellarix.thermometer.entity.net.UserBaseInfoBean;
import com.wellarix.thermometer.entity.net.UserHealthBean;
import com.wellarix.thermometer.entity.net.UserLabelBean;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.view.PickerDialogs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserPrefs {
	public static final String prefsName = "userbaseinfo";

	/**
	 * The last-period date is kept as three ints in Calendar form, so the month is zero-based (0
	 * for January). A 0/0/0 triple means no date, and every date getter here returns null for it.
	 */
	public static final String lastYear = "lastyear";
	public static final String lastMonth = "lastmonth";
	public static final String lastDay = "lastday";

	/* 经期天数 */
	public static final String dmPosition = "dm_position";
	/**
	 * Each picker pair stores the selected index under the position key and the shown text under
	 * the value key. Position -1 with empty text marks the field as unset.
	 */
	public static final String dmValue = "dm_value";

	/* 初潮年龄 */
	public static final String fmPosition = "fm_position";
	public static final String fmValue = "fm_value";

	/* 人员状态 */
	public static final String usPosition = "us_position";
	public static final String usValue = "us_value";

	/* 经期周期 */
	public static final String drPosition = "dr_position";
	public static final String drValue = "dr_value";

	/* 身高整数部分与小数部分 */
	public static final String positionLong = "position_l";
	/**
	 * Integer and fractional digits of the height as two ints, each -1 when unset or when the
	 * height could not be split.
	 */
	public static final String positionShort = "position_s";

	/* 经期规律度 */
	public static final String mensesLaw= "menses_law";
	
	/* 浮动天数 */
	public static final String floatDay= "float_day";
	
	/* 自定义公开信息 */
	public static final String customPublicKeyName= "custom_public_key_name";
	public static final String customPublicTextName= "custom_public_text_name";
	public static final String customPublicIState= "custom_public_istate";
	
	/**
	 * Returns null when no regularity string was saved, even if a float day exists. A float day
	 * that was never saved comes back as "".
	 */
	public static MensesLawBean getMensesLaw(Context context){
		SharedPreferences prefs = getPreferences(context);
		String menLaw = prefs.getString(mensesLaw, "");
		String floatDayValue = prefs.getString(floatDay, "");
		if (TextUtils.isEmpty(menLaw)) {
			return null;
		}
		MensesLawBean menses = new MensesLawBean();
		menses.menses_law = menLaw;
		menses.float_day = floatDayValue;
		return menses;
	}
	
	/**
	 * A null bean writes nothing, though apply() still runs on the empty editor. Both values are
	 * strings under keys kept apart from the int float_day_value used by the health data.
	 */
	public static void saveMensesLaw(Context context, MensesLawBean menses){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (menses != null) {
			editor.putString(mensesLaw, menses.menses_law);
			editor.putString(floatDay, menses.float_day);
		}
		editor.apply();
	}
	
	/**
	 * Never null: an unsaved tag comes back with id 0, type 0 and empty name and color.
	 */
	public static LabelList getLifeTag(Context context) {
		SharedPreferences prefs = getPreferences(context);
		LabelList ll = new LabelList();
		ll.setId(prefs.getLong("life_tag_id", 0));
		ll.setType(prefs.getInt("life_tag_type", 0));
		ll.setTag_name(prefs.getString("life_tag_tag_name", ""));
		ll.setColor(prefs.getString("life_tag_color", ""));
		return ll;
	}
	
	/**
	 * Always returns exactly three entries, one per slot, whether or not each slot was saved. An
	 * unsaved slot has id 0.
	 */
	public static ArrayList<LabelList> getOtherTags(Context context) {
		SharedPreferences prefs = getPreferences(context);
		ArrayList<LabelList> result = new ArrayList<LabelList>();
		LabelList ll1 = new LabelList();
		ll1.setId(prefs.getLong("other_tag_id_1", 0));
		ll1.setType(prefs.getInt("other_tag_type_1", 0));
		ll1.setTag_name(prefs.getString("other_tag_tag_name_1", ""));
		ll1.setColor(prefs.getString("other_tag_color_1", ""));
		result.add(ll1);
		LabelList ll2 = new LabelList();
		ll2.setId(prefs.getLong("other_tag_id_2", 0));
		ll2.setType(prefs.getInt("other_tag_type_2", 0));
		ll2.setTag_name(prefs.getString("other_tag_tag_name_2", ""));
		ll2.setColor(prefs.getString("other_tag_color_2", ""));
		result.add(ll2);
		LabelList ll3 = new LabelList();
		ll3.setId(prefs.getLong("other_tag_id_3", 0));
		ll3.setType(prefs.getInt("other_tag_type_3", 0));
		ll3.setTag_name(prefs.getString("other_tag_tag_name_3", ""));
		ll3.setColor(prefs.getString("other_tag_color_3", ""));
		result.add(ll3);
		
		return result;
	}
	
	/**
	 * Unlike the other tag getters, this returns null when all four fields hold their defaults, so
	 * a saved person tag can be told apart from none.
	 */
	public static LabelList getPersonTag(Context context) {
		SharedPreferences prefs = getPreferences(context);
		Long id = prefs.getLong("person_tag_id", 0);
		Integer type = prefs.getInt("person_tag_type", 0);
		String tagName = prefs.getString("person_tag_tag_name", "");
		String color = prefs.getString("person_tag_color", "");
		LabelList ll = new LabelList();
		if (id == 0 && type == 0 
				&& TextUtils.isEmpty(tagName) && TextUtils.isEmpty(color)) {
			return null;
		}
		ll.setId(id);
		ll.setType(type);
		ll.setTag_name(tagName);
		ll.setColor(color);
		return ll;
	}
	
	public static LabelList getAgeTag(Context context) {
		SharedPreferences prefs = getPreferences(context);
		LabelList ll = new LabelList();
		ll.setId(prefs.getLong("age_tag_id", 0));
		ll.setType(prefs.getInt("age_tag_type", 0));
		ll.setTag_name(prefs.getString("age_tag_tag_name", ""));
		ll.setColor(prefs.getString("age_tag_color", ""));
		return ll;
	}
	
	/**
	 * getOtherTags never returns null or an empty list, so the result rests on a person tag
	 * existing and the age and life tags having nonzero ids.
	 */
	public static boolean hasCompleteLabels(Context context) {
		ArrayList<LabelList> otherTags = getOtherTags(context);
		LabelList age = getAgeTag(context);
		LabelList life = getLifeTag(context);
		LabelList person = getPersonTag(context);
		if (person == null
				|| age.getId() == 0
				|| life.getId() == 0
				|| otherTags == null
				|| otherTags.size() <= 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Each label field arrives as a JSON string and is parsed with fastjson. An empty field leaves
	 * its stored tag untouched, so a partial update keeps the earlier tags. All changes go through
	 * one editor and one apply().
	 */
	public static void saveLabels(Context context, UserLabelBean.Label label) {
		if (label == null) {
			return;
		}
		SharedPreferences.Editor editor = getPreferences(context).edit();
		
		String personTag = label.getPerson_tag();
		if (!TextUtils.isEmpty(personTag)) {
			LabelList ll = JSON.parseObject(personTag, LabelList.class);
			editor.putLong("person_tag_id", ll.getId());
			editor.putInt("person_tag_type", ll.getType());
			editor.putString("person_tag_tag_name", ll.getTag_name());
			editor.putString("person_tag_color", ll.getColor());
		}
		
		String ageTag = label.getAge_tag();
		if (!TextUtils.isEmpty(ageTag)) {
			LabelList ll = JSON.parseObject(ageTag, LabelList.class);
			editor.putLong("age_tag_id", ll.getId());
			editor.putInt("age_tag_type", ll.getType());
			editor.putString("age_tag_tag_name", ll.getTag_name());
			editor.putString("age_tag_color", ll.getColor());
		}
		
		String lifeTag = label.getLife_tag();
		if (!TextUtils.isEmpty(lifeTag)) {
			LabelList ll = JSON.parseObject(lifeTag, LabelList.class);
			editor.putLong("life_tag_id", ll.getId());
			editor.putInt("life_tag_type", ll.getType());
			editor.putString("life_tag_tag_name", ll.getTag_name());
			editor.putString("life_tag_color", ll.getColor());
		}
		
		String otherTag = label.getOther_tag();
		if (!TextUtils.isEmpty(otherTag)) {
			// The other tags come as a JSON array whose first one to three items go to slots 1, 2
			// and 3 in order. Slots past the array length keep what they held. An array of any
			// other size, or null, writes no slot.
			ArrayList<LabelList> lls = (ArrayList<LabelList>) JSON.parseArray(otherTag, LabelList.class);
			if (lls != null && lls.size() == 3) {
				LabelList ll1 = lls.get(0);
				editor.putLong("other_tag_id_1", ll1.getId());
				editor.putInt("other_tag_type_1", ll1.getType());
				editor.putString("other_tag_tag_name_1", ll1.getTag_name());
				editor.putString("other_tag_color_1", ll1.getColor());
				
				LabelList ll2 = lls.get(1);
				editor.putLong("other_tag_id_2", ll2.getId());
				editor.putInt("other_tag_type_2", ll2.getType());
				editor.putString("other_tag_tag_name_2", ll2.getTag_name());
				editor.putString("other_tag_color_2", ll2.getColor());
				
				LabelList ll3 = lls.get(2);
				editor.putLong("other_tag_id_3", ll3.getId());
				editor.putInt("other_tag_type_3", ll3.getType());
				editor.putString("other_tag_tag_name_3", ll3.getTag_name());
				editor.putString("other_tag_color_3", ll3.getColor());
			} else if (lls != null && lls.size() == 2) {
				LabelList ll1 = lls.get(0);
				editor.putLong("other_tag_id_1", ll1.getId());
				editor.putInt("other_tag_type_1", ll1.getType());
				editor.putString("other_tag_tag_name_1", ll1.getTag_name());
				editor.putString("other_tag_color_1", ll1.getColor());
				
				LabelList ll2 = lls.get(1);
				editor.putLong("other_tag_id_2", ll2.getId());
				editor.putInt("other_tag_type_2", ll2.getType());
				editor.putString("other_tag_tag_name_2", ll2.getTag_name());
				editor.putString("other_tag_color_2", ll2.getColor());
			} else if (lls != null && lls.size() == 1) {
				LabelList ll1 = lls.get(0);
				editor.putLong("other_tag_id_1", ll1.getId());
				editor.putInt("other_tag_type_1", ll1.getType());
				editor.putString("other_tag_tag_name_1", ll1.getTag_name());
				editor.putString("other_tag_color_1", ll1.getColor());
			}
		}
		
		editor.apply();
	}
	
	
	/**
	 * Every method here goes through this, so all groups share the one file and clearAll removes
	 * them together.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * These keys hold ints. float_day_value is kept separate from the string key float_day because
	 * reading a key with a type other than the one it was written with throws.
	 */
	private static final String symptom_id_key = "symptom_id_key";
	private static final String menstruation_day_key = "menstruation_day_key";
	private static final String menses_day_key = "menses_day_key";
	private static final String menstruation_range_key = "menstruation_range_key";
	private static final String float_day_value = "float_day_value";

	/**
	 * Never null. Fields that were never saved come back as 0, except symptom_id, whose default is
	 * 8.
	 */
	public static UserHealthBean.Data getUserHealthData(Context context) {
		UserHealthBean.Data data = new UserHealthBean.Data();
		SharedPreferences prefs = getPreferences(context);
		data.symptom_id = prefs.getInt(symptom_id_key, 8);
		data.menses_date = prefs.getInt(menstruation_day_key, 0);
		data.menses_day = prefs.getInt(menses_day_key, 0);
		data.menses_cycle = prefs.getInt(menstruation_range_key, 0);
		data.float_day = prefs.getInt(float_day_value, 0);
		return data;
	}

	/**
	 * A null bean writes nothing. Otherwise all five ints are written together in one apply().
	 */
	public static void saveUserHealthData(Context context,
			UserHealthBean.Data data) {
		if (data == null) {
			return;
		}
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(menses_day_key, data.menses_day);
		editor.putInt(menstruation_range_key, data.menses_cycle);
		editor.putInt(menstruation_day_key, data.menses_date);
		editor.putInt(symptom_id_key, data.symptom_id);
		editor.putInt(float_day_value, data.float_day);
		editor.apply();
	}
	
	public static void saveCustomPublic(Context context
			,CustomPublicBean.CustomPublic customPublic){
		if (customPublic == null) {
	        return;
		}
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(customPublicKeyName, customPublic.getKey_name());
		editor.putString(customPublicTextName, customPublic.getText_value());
		editor.putBoolean(customPublicIState, customPublic.isState);
		editor.apply();
	}
	
	/**
	 * Returns null only when both the key and the text are empty; the state flag then defaults to
	 * false.
	 */
	public static CustomPublicBean.CustomPublic getCustomPublic(Context context){
		SharedPreferences prefs = getPreferences(context);
		String key = prefs.getString(customPublicKeyName, "");
		String value = prefs.getString(customPublicTextName, "");
		
		if (TextUtils.isEmpty(key) && TextUtils.isEmpty(value)) {
			return null;
		}
		
		CustomPublicBean.CustomPublic customPublic = new CustomPublicBean.CustomPublic();
		customPublic.setKey_name(key);
		customPublic.setText_value(value);
		customPublic.isState=prefs.getBoolean(customPublicIState, false);
		return customPublic;
	}

	/**
	 * us is used without a null check, so it must be non-null.
	 */
	public static void saveUserStatus(Context context, UserStatus us) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(usPosition, us.position);
		editor.putString(usValue, us.value);
		editor.apply();
	}

	/**
	 * A stored position of -1 with empty text is read as never saved and gives null.
	 */
	public static UserStatus getUserStatus(Context context) {
		SharedPreferences prefs = getPreferences(context);
		int p = prefs.getInt(usPosition, -1);
		String v = prefs.getString(usValue, "");
		if (p == -1 && v.equals("")) {
			return null;
		}
		UserStatus obj = new UserStatus();
		obj.position = p;
		obj.value = v;
		return obj;
	}

	/**
	 * True exactly when the stored date triple is not 0/0/0.
	 */
	public static boolean hasLastMenses(Context context) {
		if (getLastMenses(context) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Each string field uses "-1" for unset, which writes the sentinel the getters treat as
	 * absent; any other value becomes a picker index and display text. Fields are read without
	 * null checks, so each must be non-null.
	 */
	public static void saveUserBaseInfo(UserBaseInfoBean userBaseInfoBean,
			Context context) {
		if (userBaseInfoBean == null)
			return;
		SharedPreferences.Editor editor = getPreferences(context).edit();
		String menses_day = userBaseInfoBean.menses_day;// 经期天数
		// The index comes from matching the day count with "天" appended against the picker array.
		// A value not found there gets index 0 from indexOf, while the text still holds the
		// appended string.
		if (menses_day.equals("-1")) {
			editor.putInt(dmPosition, -1);
			editor.putString(dmValue, "");
		} else {
			editor.putInt(dmPosition,
					indexOf(PickerDialogs.days1To14, menses_day + "天"));
			editor.putString(dmValue, menses_day + "天");
		}
		String last_menses_date = userBaseInfoBean.last_menses_date;// 上次月经第一天
		// "-1" writes 0/0/0, which the date getters read as no date.
		if (last_menses_date.equals("-1")) {
			editor.putInt(lastYear, 0);
			editor.putInt(lastMonth, 0);
			editor.putInt(lastDay, 0);
		} else {
			// The parsed date is split with Calendar. Because MONTH is zero-based, a March date is
			// stored as 2.
			Date date = DateUtils2.parseDate(last_menses_date);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			editor.putInt(lastYear, c.get(Calendar.YEAR));
			editor.putInt(lastMonth, c.get(Calendar.MONTH));// 注意这里Calendar一个月读出来要
															// 加1
			editor.putInt(lastDay, c.get(Calendar.DAY_OF_MONTH));
		}

		String menarche_age = userBaseInfoBean.menarche_age;// 初潮年龄
		if (menarche_age.equals("-1")) {
			editor.putInt(fmPosition, -1);
			editor.putString(fmValue, "");
		} else {
			editor.putInt(fmPosition, indexOf(PickerDialogs
					.firstMenstruationAgeOptions,
					menarche_age + "岁"));
			editor.putString(fmValue, menarche_age + "岁");
		}

		String state = userBaseInfoBean.state;// 您的状态
		if (state.equals("-1")) {
			editor.putInt(usPosition, -1);
			editor.putString(usValue, "");
		} else {
			// The same parsed number is both the stored position and the index into statusOptions,
			// so it must be an int within that array's bounds.
			editor.putInt(usPosition, Integer.parseInt(state));
			editor.putString(
					usValue,
					PickerDialogs.statusOptions[Integer.parseInt(state)]);
		}

		String menses_cycle = userBaseInfoBean.menses_cycle;// 经期周期
		if (menses_cycle.equals("-1")) {
			editor.putInt(drPosition, -1);
			editor.putString(drValue, "");
		} else {
			editor.putInt(drPosition,
					indexOf(PickerDialogs.days1To90, menses_cycle + "天"));
			editor.putString(drValue, menses_cycle + "天");
		}
		String height = userBaseInfoBean.height;// 身高
		if (height.equals("-1")) {
			editor.putInt(positionLong, -1);
			editor.putInt(positionShort, -1);
		} else {
			// 身高值如“170.0”，按小数点拆成整数部分和小数部分
			String[] heightArr = height.split("\\.");
			// "170.0" splits into "170" and "0", storing 170 and 0. "170" or ".5" fail this check
			// and store -1 for both parts.
			if (heightArr.length < 2 || heightArr[0].equals("") || heightArr[1].equals("")) {
				editor.putInt(positionLong, -1);
				editor.putInt(positionShort, -1);
			} else {
				editor.putInt(positionLong, Integer.valueOf(heightArr[0]));
				editor.putInt(positionShort, Integer.valueOf(heightArr[1]));
			}
		}
		
		String ext = userBaseInfoBean.ext;
		if(!TextUtils.isEmpty(ext)){
			// ext holds a JSON MensesLawBean. A parse failure is caught and printed, so the other
			// fields already put in this editor are still applied below.
			try {
			MensesLawBean menses = JSON.parseObject(ext,MensesLawBean.class);
			  if(menses != null){
				editor.putString(mensesLaw, menses.menses_law);
				String floatDayValue = menses.float_day;
				if("0".equals(floatDayValue)){
					editor.putString(floatDay, floatDayValue);
				}else{
					editor.putString(floatDay, floatDayValue);
				}
			  }
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.apply();
	}

	/**
	 * Linear search using equals. It returns 0, not -1, when the key is absent, so a value missing
	 * from the array maps to the first option's index. Entries of ss must be non-null.
	 */
	public static int indexOf(String[] ss, String key) {
		for (int i = 0; i < ss.length; i++) {
			if (ss[i].equals(key)) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Returns null only for the -1 and empty pair, which saveUserBaseInfo writes for "-1".
	 */
	public static FirstMenstruationAge getFirstMenstruationAge(Context context) {
		SharedPreferences prefs = getPreferences(context);
		int p = prefs.getInt(fmPosition, -1);
		String v = prefs.getString(fmValue, "");
		if (p == -1 && v.equals("")) {
			return null;
		}
		FirstMenstruationAge obj = new FirstMenstruationAge();
		obj.position = p;
		obj.value = v;
		return obj;
	}

	/**
	 * obj is used without a null check, and its position is stored as given, without checking it
	 * against the picker array.
	 */
	public static void saveFirstMenstruationAge(Context context,
			FirstMenstruationAge obj) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(fmPosition, obj.position);
		editor.putString(fmValue, obj.value);
		editor.apply();
	}

	/**
	 * Reads the period-length pair (dm keys). It is distinct from the cycle-length pair (dr keys),
	 * though both use MenstruationDay.
	 */
	public static MenstruationDay getMensesDay(Context context) {
		SharedPreferences prefs = getPreferences(context);
		int p = prefs.getInt(dmPosition, -1);
		String v = prefs.getString(dmValue, "");
		if (p == -1 && v.equals("")) {
			return null;
		}
		MenstruationDay obj = new MenstruationDay();
		obj.position = p;
		obj.value = v;
		return obj;
	}

	/**
	 * obj must be non-null. Writing position -1 with empty text makes getMensesDay return null
	 * afterwards.
	 */
	public static void saveMensesDay(Context context, MenstruationDay obj) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(dmPosition, obj.position);
		editor.putString(dmValue, obj.value);
		editor.apply();
	}

	/**
	 * Same null rule as getMensesDay, but for the cycle-length keys.
	 */
	public static MenstruationDay getMensesCycleDay(Context context) {
		SharedPreferences prefs = getPreferences(context);
		int p = prefs.getInt(drPosition, -1);
		String v = prefs.getString(drValue, "");
		if (p == -1 && v.equals("")) {
			return null;
		}
		MenstruationDay obj = new MenstruationDay();
		obj.position = p;
		obj.value = v;
		return obj;
	}

	/**
	 * obj must be non-null; the values are stored under the cycle-length keys.
	 */
	public static void saveMensesCycleDay(Context context, MenstruationDay obj) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(drPosition, obj.position);
		editor.putString(drValue, obj.value);
		editor.apply();
	}

	/**
	 * Copies the stored fields straight into the bean, with the month left zero-based.
	 */
	public static DateBean getLastMenses(Context context) {
		SharedPreferences prefs = getPreferences(context);
		int year = prefs.getInt(lastYear, 0);
		int month = prefs.getInt(lastMonth, 0);
		int day = prefs.getInt(lastDay, 0);

		if (year == 0 && month == 0 && day == 0) {
			return null;
		}

		DateBean date = new DateBean();
		date.years = year;
		date.monthOfYears = month;
		date.dayOfMonths = day;
		
		return date;
	}

	/**
	 * Builds a yyyyMMdd string: 1 is added to the zero-based month, and both month and day are
	 * zero-padded to two digits. For example, a stored month of 2 and day of 7 give "03" and "07"
	 * after the year.
	 */
	public static String getLastMensesText(Context context) {
		SharedPreferences prefs = getPreferences(context);
		int year = prefs.getInt(lastYear, 0);
		int month = prefs.getInt(lastMonth, 0);
		int day = prefs.getInt(lastDay, 0);

		if (year == 0 && month == 0 && day == 0) {
			return null;
		}

		String mo = (month + 1) + "";
		mo = month + 1 <= 9 ? ("0" + mo) : mo;
		String dayText = day <= 9 ? ("0" + day) : "" + day;
		return year + mo + dayText;
	}

	/**
	 * Builds the same yyyyMMdd text as getLastMensesText and returns whatever DateUtils2.parseDate
	 * gives for it.
	 */
	public static Date getLastMensesDate(Context context) {
		SharedPreferences prefs = getPreferences(context);
		int year = prefs.getInt(lastYear, 0);
		int month = prefs.getInt(lastMonth, 0);
		int day = prefs.getInt(lastDay, 0);

		if (year == 0 && month == 0 && day == 0) {
			return null;
		}

		String mo = (month + 1) + "";
		mo = month + 1 <= 9 ? ("0" + mo) : mo;
		String dayText = day <= 9 ? ("0" + day) : "" + day;
		String thisPump = year + mo + dayText;

		Date thisDate = DateUtils2.parseDate(thisPump);
		return thisDate;
	}

	/**
	 * date must be non-null, and its month must be zero-based like Calendar.MONTH to match the
	 * readers. Saving 0/0/0 makes the date read as absent.
	 */
	public static void saveLastMenses(Context context, DateBean date) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(lastYear, date.years);
		editor.putInt(lastMonth, date.monthOfYears);
		editor.putInt(lastDay, date.dayOfMonths);
		editor.apply();
	}

	/**
	 * Removes every key in the file, including labels, health data, the cycle settings and the
	 * custom public entry.
	 */
	public static void clearAll(Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.clear().apply();
	}
}
