/*
 * Turns a list of daily temperature records, ordered oldest first with dates in yyyyMMdd form,
 * into a PeriodInfo advice message. classifyState sorts each temperature into high, low, mid,
 * fever or below-range. buildAdvice classifies the newest record and the one before it, then hands
 * off to fillOvulationAdvice, fillMenstruationAdvice or fillPregnancyAdvice; these look back for
 * the latest low-to-high or high-to-low change. The constructor stores a cycle length in a static
 * field shared by every instance, and the fallback branches use it to place today within the
 * cycle. fillOvulationAdvice can set the selected flag on the newest record, and hasPregnancyFlag
 * reads that flag back.
 */
package com.wellarix.thermometer.cycle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 温度周期分析器
 */
public class CycleAnalyzer {

	public static final String OVULATION_DAY_TEXT = "今日为排卵日";
	public static final String MENSTRUATION_START_TEXT = "月经开始日";
	/**
	 * The caller's list is held by reference, so the selected flag written on entries is visible
	 * to the caller and to later analyzers built on the same list.
	 */
	private List<TempEntry> records; // 记录列表
	/**
	 * classifyState tests the high band first, then the low band, so 36.6 and 37.0 count as high
	 * and 36.0 and 36.55 count as low. Anything strictly between 36.55 and 36.6 falls through to
	 * STATE_MID.
	 */
	public static float highTempUpper = 37.0F;  //高温期的上限体温
	public static float highTempLower = 36.6F;   //高温期的下限体温
	public static float lowTempUpper = 36.55F;   //低温期上限体温
	public static float lowTempLower = 36.0F;    //低温期下限体温
	public static float feverTempUpper = 37.0F;
	public static float feverTempLower = 36.6F;
	public static float altTempUpper = 36.55F;
	public static float altTempLower = 36.0F;
	/**
	 * Static, so the constructor of any instance overwrites it for all of them. It is only
	 * replaced when a rise gap of 25 to 35 days is found; otherwise it keeps its previous value,
	 * 28 at first. It is used as a divisor in the projection branches.
	 */
	private static int cycleLength = 28;
	/**
	 * 高温
	 */
	public static final int STATE_HIGH = 1;
	/**
	 * 低温
	 */
	public static final int STATE_LOW = 0;
	/**
	 * 高热
	 */
	public static final int STATE_ABOVE = 2;
	/**
	 * 体温过低
	 */
	public static final int STATE_BELOW = 3;
	/**
	 * 变温
	 */
	public static final int STATE_MID = 4;
	/**
	 * 异常数据的下限和上限
	 */
	public static float outlierHighLimit = 37.5F;
	/**
	 * filterNormalRecords drops readings at or beyond these limits, so an exact 36.0 is left out
	 * of averages even though classifyState calls it low.
	 */
	public static float outlierLowLimit = 36.0F;

	public CycleAnalyzer(List<TempEntry> records){
		this.records = records;
		// Runs before any advice is built, so cycleLength reflects this record list when the
		// fallback branches divide by it.
		estimateCycleLength();
	}

	/**
	 * 填入针对排卵期的建议
	 * @param advice
	 */
	private void fillOvulationAdvice(PeriodInfo advice) {
		int index;
		int state;
		boolean isOvu = false; // 判断是否排卵
		int daysFromOvulation = 0; // 更新不同的排卵天数
		int highNumsLow = 0; // 变温天数，达到3天提示体温上升缓慢
		// The walk starts at yesterday and stops at index 1, so index 0 is never examined. Mid
		// days passed before the first low day is reached are counted as a slow rise.
		for (index = records.size() - 2; index > 0; index--) {
			state = classifyState(records.get(index));
			if(state == STATE_MID){
				highNumsLow++;
			}
			if (state == STATE_LOW) {
				int overState = classifyState(records.get(index+1));
				isOvu =  overState == STATE_HIGH || overState == STATE_MID;  // 低温的下一天如果是高温或变温，确认为排卵
				// Distance from that low day to today; for example, with 10 records and the low
				// day at index 6, the result is 3. It stays 0 when no low day exists in the range,
				// which selects the too-little-data message.
				daysFromOvulation = records.size()-1-index;
				break;
			}
		}

		if(daysFromOvulation == 0){
			advice.remark = "数据太少啦，还推测不出排卵期，持续使用哦~~~";
		} else{
			if(isOvu) {
				if(daysFromOvulation>0 && daysFromOvulation<=7){
					advice.remark = "今日是排卵后第:"+daysFromOvulation+"天,赶紧努力还有机会哦~~";
				}else if(daysFromOvulation>7 && daysFromOvulation<=14){
					advice.remark = "今日是排卵后第:"+daysFromOvulation+"天,歇歇养好身体~~";
				}else if(daysFromOvulation>14 && daysFromOvulation<=16){
					advice.remark = "排卵后第"+daysFromOvulation+"天拉！仍然持续高温，怀孕的几率很大啊，持续关注哦!!!";
					// Marks today as the pregnancy flag, which hasPregnancyFlag and every later
					// advice branch then read.
					records.get(records.size()-1).selected = true;
				}else if(daysFromOvulation>16){
					if(hasPregnancyFlag()){
						advice.remark = "孕期多注意休息哦~~~";
					}else{
						advice.remark = "排卵后第"+daysFromOvulation+"天拉！怀孕啦，赶快去医院检查一下!!!";
					}
				}
			}else{
				String summary = "";
				int days = 0;
				List<TempEntry> list = findRiseStarts();  //先查上升
				if(list.size()>0) {
					String rise = list.get(0).date;
					Date riseDate = parseDate(rise);
					Date tempDate = parseDate(records.get(records.size()-1).date);
					// The projection below reduces to days modulo cycleLength: with a cycle of 28
					// and the latest rise 30 days ago, num is 1, the projected date is rise plus
					// 29, daysBetween gives 1, and adding num yields 2.
					long de = daysBetween(riseDate, tempDate);
					days =  (int)de;
					int num = (int)days/cycleLength;
					Date date = addDaysToDate(rise, cycleLength*num + num);
					daysFromOvulation = (int) daysBetween(date, tempDate)+num;
					summary = "嗯...中间可能忘了佩戴错过了排卵期哦根据上" + num + "次的排卵日推测,";
					if (daysFromOvulation <= 7) {
						summary += "今天可能是排卵第" + daysFromOvulation + "天,还有怀孕的可能哦";
					} else if (daysFromOvulation > 7 && daysFromOvulation <= 14) {
						summary += "今天可能是排卵第" + daysFromOvulation + "天,好好休养一下吧";
					} else if (daysFromOvulation > 14 && daysFromOvulation <= 16) {
						summary += "今天可能是排卵第" + daysFromOvulation + "天,仍处于高温，可能怀孕了~~";
					} else if(daysFromOvulation > 16){
						summary += "今天可能是排卵第" + daysFromOvulation + "天,仍处于高温，怀孕几率比较大，快去医院检查一下吧~~";
					};
					advice.remark = summary;
				}else {
					advice.remark = "当前的数据太少，推测不出今天的状态哦，一定要坚持使用哦！";
				}
			}
		}

		if(highNumsLow>=3){
			advice.summary = "体温上升缓慢，可能存在黄体浓度不够！";
		}

	}

	/**
	 * 针对月经期来分析
	 * @param advice
	 */
	private void fillMenstruationAdvice(PeriodInfo advice) {
		// 月经期
		int index;
		int state;
		boolean isMen = false; // 判断月经
		int daysFromMen = 0; // 距月经开始的天数
		int hignNumLow = 0; // 变温天数，达到3天提示体温下降缓慢
		// Mirror of the ovulation search: it looks back from yesterday for the newest high day and
		// counts mid days passed on the way as a slow drop.
		for (index = records.size() - 2; index > 0; index--) {
			state = classifyState(records.get(index));
			if(state == STATE_MID){
				hignNumLow++;
			}
			if (state == STATE_HIGH) {
				int menState = classifyState(records.get(index+1));
				// The day after that high day must be low or mid for it to count as a menstruation
				// start.
				isMen = menState == STATE_LOW || menState == STATE_MID ;
				daysFromMen = records.size()-1-index;
				break;
			}
		}

		if(daysFromMen == 0){
			// With no high day found, 16 or more records are read as a run without a high phase
			// rather than as too little data.
			if(records.size()<16)
				advice.remark = "数据太少啦，还推测不出月经期，持续使用哦~~~";
			else
				advice.remark = "嗯~~持续16天以上无高温，可能无排卵额，去医院检查一下吧";
		} else {
			if(isMen){
				if(daysFromMen>0 &&daysFromMen<=7){
					advice.remark = "经期第"+daysFromMen+"天多休息哦~~";
				}else if(daysFromMen>7 && daysFromMen<=14){
					advice.remark = "养精蓄锐，等待下一次排卵期到来~~";
				}else if(daysFromMen>14 && daysFromMen<=16){
					advice.remark = "排卵期临近，可以适当安排同房哦~~~";
				}else if(daysFromMen>16){
					advice.remark = "嗯~~持续16天以上无高温，可能无排卵额，去医院检查一下吧";
				}
			}else{
				List<TempEntry> list = findDropStarts();
				String summary = "";
				int days = 0;
				if(list.size()>0) {
					String drop = list.get(0).date;
					Date riseDate = parseDate(drop);
					Date tempDate = parseDate(records.get(records.size()-1).date);
					long de = daysBetween(riseDate, tempDate);
					days =  (int)de;
					// Same remainder projection as the ovulation fallback, measured from the
					// newest high-to-low drop instead of the newest rise.
					int num = (int)days/cycleLength;
					Date date = addDaysToDate(drop, cycleLength*num + num);
					daysFromMen = (int) daysBetween(date, tempDate)+num;
					summary = "嗯...中间可能忘了佩戴错过了月经期哦根据上" + num + "次的月经日推测,";
					if (daysFromMen <= 7 ) {
						summary += "今天可能是月经第" + daysFromMen + "天";
					} else if (daysFromMen > 7 && daysFromMen <= 14) {
						summary += "今天可能是月后经第" + daysFromMen + "天,好好休养一下吧";
					} else if (daysFromMen > 14 && daysFromMen <= 16) {
						summary += "排卵期临近，可以适当安排同房哦~~~";
					}else if(daysFromMen > 16){
						summary += "持续16天以上无高温，可能无排卵额，去医院检查一下吧";
					};
					advice.remark = summary;
				} else {
					advice.remark = "当前的数据太少，推测不出今天的状态哦，一定要坚持使用哦！";
				}
			}
		}

		if(hignNumLow>=3 ){
			advice.summary = "体温下降缓慢，可能存在黄体功能不良！";
		}
	}

	/**
	 * 填入针对孕期的建议
	 * @param advice
	 */
	private void fillPregnancyAdvice(PeriodInfo advice) {
		if(hasPregnancyFlag()){
			advice.remark = "怀孕状态体温出现下降，有流产的症状赶快检查一下~~~";
		} else {
			if(records.size()==1){
				advice.remark = "第一天使用，今天可能处于排卵期或者开始月经第一天，坚持使用哦~~~";
			} else if(records.size()>1){
				// Reached for a mid reading today. It averages up to 8 records before today,
				// counting fever and below-range days toward the window size but not toward the
				// sum.
				int index = records.size()-2;
				int queryNum =  8;//查询窗口,主要看前8天记录取平均
				int count = 0;
				int some = 0; //8天中的有效数据个数（排除高热和过低）
				float tem = 0;// 有效数据的体温之和
				while(index>=0){
					count++;
					int state = classifyState(records.get(index));
					if(state!=STATE_ABOVE&&state!=STATE_BELOW){
						tem += records.get(index).temperature;
						some++;
					}
					if(count==queryNum){
						break;
					}
					index--;
				}
				if(some>1){
					// Example: a window average of 36.70 against 36.58 today means the temperature
					// fell, so the drop message is chosen.
					if((tem/(some))>records.get(records.size()-1).temperature){
						advice.remark = "体温下降，可能要来月经了";
					}else{
						advice.remark = "体温上升，可能要排卵了";
					}
				}else{
					List<TempEntry> list = findRiseStarts();
					String summary = "";
					int days = 0;
					if(list.size()>0) {
						String rise0 = list.get(0).date;
						Date riseDate = parseDate(rise0);
						Date tempDate = parseDate(records.get(records.size()-1).date);
						long de = daysBetween(riseDate, tempDate);
						days =  (int)de;
						int num = (int)days/cycleLength;
						Date date = addDaysToDate(rise0, cycleLength*num + num);
						int daysFromOvulation = (int) daysBetween(date, tempDate)+num;
						// daysFromOvulation here is the day within the cycle since the projected
						// rise; above 21 the next rise is treated as near.
						if (daysFromOvulation > 21) {
							summary += "根据历史排卵期预测，今日体温上升，可能要排卵了";
						} else
							summary += "根据历史排卵期预测，今日体温下降，可能要来月经了";
						advice.remark = summary;
					}else {
						list = findDropStarts();
						days = 0;
						if(list.size()>0) {
							String drop = list.get(0).date;
							Date riseDate = parseDate(drop);
							Date tempDate = parseDate(records.get(records.size()-1).date);
							long de = daysBetween(riseDate, tempDate);
							days =  (int)de;
							int num = (int)days/cycleLength;
							Date date = addDaysToDate(drop, cycleLength*num + num);
							int daysFromOvulation = (int) daysBetween(date, tempDate)+num;
							if (daysFromOvulation > 21) {
								summary += "根据历史经期预测，今日体温下降，可能要来月经了";
							} else
								summary += "根据历史经期预测，今日体温上升，可能要排卵了";
							advice.remark = summary;
						} else {
							advice.remark = "今天可能处于排卵期或者开始月经第一天，坚持使用哦~~~";
						}
					}
				}
				getTempRise();
				getTempDrop();
			}
		}
	}


	/**
	 * 创建建议对象
	 * @return
	 */
	private PeriodInfo createAdvice() {
		PeriodInfo info = new PeriodInfo();
		return info;
	}

	/**
	 * 判断特殊标志
	 * @return
	 */
	private boolean hasPregnancyFlag() {
		int index;
		// True as soon as any record, not just today's, has selected set.
		for (index = records.size()-1; index >= 0; index--) {
			TempEntry item = records.get(index);
			if(item.selected){
				return true;
			}
		}
		return false;
	}

	/**
	 * 计算高温的个数
	 * @return
	 */
	private int countHighTemps(){
		int result = 0;
		for(TempEntry item : records){
			if(STATE_HIGH == classifyState(item)){
				result += 1;
			}
		}
		return result;
	}
	
	/**
	 * 计算低温的个数
	 * @return
	 */
	private int countLowTemps(){
		int result = 0;
		for(TempEntry item : records){
			if(classifyState(item) == STATE_LOW){
				result += 1;
			}
		}
		return result;
	}
	
	// 清空选中标志
	private void clearFlags(){
		int index;
		for(index = 0; index < records.size(); index++){
			TempEntry item = records.get(index);
			item.selected = false;
		}
	}
	
	/**
	 * 计算高温期的平均体温
	 * @return 0.0没数据
	 */
	public float getTempRise(){
		float result = 0;
		if(records == null || records.size() < 7){ //数据不够
			return result;
		}
		// do-while(false) serves as a block that break can leave early; result stays 0 on any
		// early exit.
		do{
			int count = countHighTemps();
			// At least 10 high days across the whole list are needed before a high phase is
			// measured.
			if(count<10){
				break;
			}
			// highBegin is the first high day of the newest rise; lowEnd is the last high day
			// before the newest drop (mode 1 in findDropIndex returns the day before the drop).
			int highBegin = findRiseIndex(1, 1);
			int lowEnd = findDropIndex(1, 1);
			if(highBegin == -1 || lowEnd == -1){
				break;
			}
			if(lowEnd > highBegin){  //下降处在上升处后面 正常
				// Example: highBegin 20 and lowEnd 34 give a span of 14, so records 20 through 34,
				// minus outliers, are averaged.
				if(lowEnd-highBegin>=12){  //高温期持续不少于12天
					result = averageTemp(filterNormalRecords(lowEnd, highBegin));
					break;
				}
			}
			// If fewer than two rises exist, findRiseIndex returns the newest rise again, so this
			// retry repeats the first test.
			highBegin = findRiseIndex(1, 2);
			if(highBegin == -1){
				break;
			}else{
				if(lowEnd > highBegin){ // 改用倒数第二次上升处
					if(lowEnd-highBegin>=12){
						result = averageTemp(filterNormalRecords(lowEnd, highBegin));
						break;
					}
				}
			}

		} while(false);
		return result;
	}


	/**
	 * 计算低温期的平均体温
	 * @return 0.0没数据
	 */
	public float getTempDrop(){
		float result = 0;
		if(records == null || records.size() < 7){ //数据不够
			return result;
		}
		do{
			int count = countLowTemps();
			if(count<10){
				break;
			}
			// Mode 0 gives the last low day before the newest rise and the first low day after the
			// newest drop, bracketing the low phase between them.
			int lowBegin = findRiseIndex(0, 1);
			int highEnd = findDropIndex(0, 1);
			if(lowBegin == -1 || highEnd == -1){
				break;
			}
			if(lowBegin > highEnd){  //上升处在下降处后面 正常
				if(lowBegin-highEnd>=12){  //低温期持续不少于12天
					result = averageTemp(filterNormalRecords(lowBegin, highEnd));
					break;
				}
			}
			// Retries with the first low day after the second-newest drop, for when the newest
			// drop comes after the newest rise.
			highEnd = findDropIndex(0, 2);
			if(highEnd == -1){
				break;
			}else{
				if(lowBegin > highEnd){ // 改用倒数第二次下降处
					if(lowBegin-highEnd>=12){
						result = averageTemp(filterNormalRecords(lowBegin, highEnd));
						break;
					}
				}
			}

		} while(false);
		return result;
	}
	
	/**
	 * 生成建议
	 * @return
	 */
	public PeriodInfo buildAdvice(){
		int lastState;
		// The list must hold at least one record; today's entry is always the last one.
		TempEntry lastRecord = records.get(records.size()-1);
		PeriodInfo adviceInfo = createAdvice();
		adviceInfo.note = lastRecord.date;
		adviceInfo.temp = lastRecord.temperature;
		lastState = classifyState(lastRecord);
		// Today's state picks the branch; for high and low days, yesterday's state then decides
		// between a direct message and the fuller look-back in the fill methods.
		switch(lastState){
		case STATE_HIGH:
			if(hasPregnancyFlag()){
				adviceInfo.remark = "孕期体温处于正常的高温范围~~持续关注哦";
			}else{
				if(records.size()-2>=0){
					int tempState = classifyState(records.get(records.size()-2));
					if(tempState == STATE_LOW){
						adviceInfo.remark = "今日排卵，赶紧同房！！！";
					}else if(tempState == STATE_HIGH){
						fillOvulationAdvice(adviceInfo);
					}else if(tempState == STATE_ABOVE){
						fillOvulationAdvice(adviceInfo);
						adviceInfo.summary = "亲，最近是不是感冒了，有点发骚哦！";
					}else if(tempState == STATE_BELOW){
						fillOvulationAdvice(adviceInfo);
						adviceInfo.summary = "亲，昨天是不是忘了佩戴啦，要坚持使用哦！";
					}else if(tempState == STATE_MID){
						adviceInfo.remark = "体温出现上升趋势，今日可能排卵，赶紧同房！！！";
					}
				}else{
					adviceInfo.remark = "第一天使用，数据太少啦，坚持使用哦~~~";
				}
			}
			break;

		case STATE_LOW:
			if(hasPregnancyFlag()){
				adviceInfo.remark = "孕期体温肿么处于低温区范围~~比较危险哦";
			}else{
				if(records.size()-2>=0){
					int tempState = classifyState(records.get(records.size()-2));
					if(tempState == STATE_LOW){
						fillMenstruationAdvice(adviceInfo);
					}else if(tempState == STATE_HIGH){
						// A high-to-low change between yesterday and today is read as the first
						// day of menstruation; only the summary is set here.
						adviceInfo.summary = "今天可能处于月经的第一天哦，好好休息！";
					}else if(tempState == STATE_ABOVE){
						fillMenstruationAdvice(adviceInfo);
						adviceInfo.summary = adviceInfo.summary + "昨天好像发烧啦，好好休息！";
					}else if(tempState == STATE_BELOW){
						fillMenstruationAdvice(adviceInfo);
						adviceInfo.summary = adviceInfo.summary + "昨天好像没有佩戴，坚持使用哦！";
					}else if(tempState == STATE_MID){
						adviceInfo.remark = "体温出现下降趋势，今日可能来大姨妈哦！！！";
					}
				}else{
					adviceInfo.remark = "第一天使用，数据太少啦，坚持使用哦~~~";
				}
			}
			break;

		case STATE_ABOVE:
			if(hasPregnancyFlag()){
				adviceInfo.remark = "孕期肿么发烧了~~注意身体哦";
			}else{
				adviceInfo.remark = "今天可能发烧了哦，肿么回事~~~吃点感冒药吧";
			}
			break;

		case STATE_BELOW:
			if(hasPregnancyFlag()){
				adviceInfo.remark = "昨晚忘了佩戴吧~~~孕期注意观察基础体温哦~~";
			}else{
				adviceInfo.remark = "昨晚忘了佩戴吧~~~";
			}
			break;

		// A mid reading is handled by fillPregnancyAdvice, which compares today with the recent
		// average to pick a direction.
		case STATE_MID:
			fillPregnancyAdvice(adviceInfo);
			break;
		}
		return adviceInfo;
	}

	//**********************************************日期查询***********************************************************************\\
	public long daysBetween(Date date, Date date1) {
		long sTime = date.getTime();
		long eTime = date1.getTime();
		// Rounds to whole days so daylight-saving shifts do not lose a day. The result is positive
		// when date1 is later than date.
		long num = Math.round((eTime - sTime) / (double) (1000 * 60 * 60 * 24));
		return num;
	}
	
	/**
	 * 查询上升阶段排卵预测
	 */
	public List<TempEntry> findRiseStarts(){

		// Scans pairs from newest to oldest, so the returned list begins with the most recent
		// rise. Only a direct low-to-high step counts; a mid day in between hides the rise.
		int lastIndex = records.size()-1; // 最后一条、
		int nowState = 0;
		int lastState = 0;
		List<TempEntry> list= new ArrayList<>();
		// 向前迭代
		int i = lastIndex;
		for(i=lastIndex;i>=0;i--){
			nowState = classifyState(records.get(i));
			if(i-1>=0)
				lastState = classifyState(records.get(i-1));
			else{
				break;
			}
			if(lastState == STATE_LOW){
				if(nowState == STATE_HIGH){//前一天低温，今日上升
					list.add(records.get(i));
				}
			}
		}
		return list;
	}

	/**
	 * 经期预测
	 */
	public List<TempEntry> findDropStarts(){
		// Same scan as findRiseStarts for high-to-low steps; the first element is the newest drop.
		int lastIndex = records.size()-1; // 最后一条、
		int nowState = 0;
		int lastState = 0;
		List<TempEntry> list= new ArrayList<>();
		// 向前迭代
		int i = lastIndex;
		for(i=lastIndex;i>=0;i--){
			nowState = classifyState(records.get(i));
			if(i-1>=0)
				lastState = classifyState(records.get(i-1));
			else{
				break;
			}

			if(lastState == STATE_HIGH){
				if(nowState == STATE_LOW){//前一天高温，今日下降
					list.add(records.get(i));
				}
			}
		}
		return list;
	}



	/**
	 * 根据相邻两次上升估算周期长度 , 周期限制（25-35）
	 */
	public void estimateCycleLength(){
		List<TempEntry> list= findRiseStarts();
		int i = 0;
		// Rises are newest first, so end is older and daysBetween(end, start) is positive. For
		// example, rises 30 days apart give 29, which is within 25 to 35 and becomes the cycle
		// length. Only the first qualifying pair is used.
		for(i=0;i<list.size();i++){
			Date start = parseDate(list.get(i).date);
			Date end ;
			if(i+1<list.size()) {
				end = parseDate(list.get(i + 1).date);
				long d = daysBetween(end, start)-1;
				int  abs = Math.abs((int)d);
				if(abs>=25 && abs<=35){
					cycleLength = abs;
					break;
				}
			}
		}
	}

	public void scanRecords(List<TempEntry> recordList){
		for(TempEntry record : recordList){
			String date = record.date;

		}
	}
	/**
	 * 将字符串转日期成Date型
	 * @param dateStr String 字符串
	 * @return date Date 日期
	 */
	private Date parseDate(String dateStr) {
		SimpleDateFormat formatter =new SimpleDateFormat ("yyyyMMdd");
		Date date = null;
		try{
			date = formatter.parse(dateStr);
		}catch(ParseException e){
			// On a parse failure the trace is printed and null is returned, so a caller passing
			// the result to daysBetween gets a NullPointerException.
			e.printStackTrace();
		}
		return date;
	}	
	
	public void reset(){
	}

	private ArrayList<TempEntry> filterNormalRecords(int last, int first){
		int i;
		ArrayList<TempEntry> result = new ArrayList<TempEntry>();
		// Both bounds are inclusive indices, with first at or below last; readings at or beyond
		// the outlier limits are skipped.
		for(i=first; i<=last;     i++){
			TempEntry item = records.get(i);
			float temp = item.temperature;
			if(temp>=outlierHighLimit||temp<=outlierLowLimit){
				continue;
			}
			result.add(item);
		}
		return result;
	}
	/**
	 * 寻找上升处的下标     mode为1返回高温日下标，否则返回前一天低温日下标；count为倒数第几次上升
	 */
	private int findRiseIndex(int mode, int count) {
		int index = records.size()-1;
		int preState;
		int nowState;
		int resultIndex = -1;
		int resultCount = 0;
		for(; index>=0; index--){
			nowState = classifyState(records.get(index));
			// Because of the test index-1>0, the pair formed by records 0 and 1 is never checked,
			// unlike in findRiseStarts.
			if(index-1>0) {
				preState = classifyState(records.get(index-1));
			}else {
				// If fewer than count rises were found, this returns the oldest rise found so far,
				// or -1 when there are none.
				return resultIndex;
			}
			if(nowState == STATE_HIGH){
				if(preState == STATE_LOW){
					// Mode 1 gives the first high day; any other mode gives the low day just
					// before it.
					resultIndex = mode==1?index:index-1;
					resultCount++;
					if(count == resultCount){
						break;
					}
				}
			}
		}
		return resultIndex;
	}

	/**
	 * 寻找下降阶段的下标
	 */
	private int findDropIndex(int mode, int count) {
		int index = records.size()-1;
		int preState;
		int nowState;
		int resultIndex = -1;
		int resultCount = 0;
		for(; index>=0; index--){
			nowState = classifyState(records.get(index));
			if(index-1>0) {
				preState = classifyState(records.get(index-1));
			}else {
				return resultIndex;
			}
			if(nowState == STATE_LOW){
				if(preState == STATE_HIGH){
					// Mode 1 gives the last high day before the drop; any other mode gives the
					// first low day.
					resultIndex = (mode==1?index-1:index);
					resultCount++;
					if(count == resultCount){
						break;
					}
				}
			}
		}
		return resultIndex;
	}

	/**
	 * 计算平均值
	 * @return
	 */
	private float averageTemp(List<TempEntry> items) {
		float result = 0;
		float sum = 0;
		int amount = items.size();
		for(TempEntry entry : items){
			sum += entry.temperature;
		}
		// An empty list divides by zero here; getTempRise and getTempDrop pass spans of at least
		// 13 records, but outlier filtering can still shrink them.
		result = sum/amount;
		// The average is rounded to two decimals by formatting and parsing it again, with '.' as
		// the decimal separator whatever the default locale.
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
		String dd = df.format(result);
		// Example: a mean of 36.736 formats as "36.74" and parses back to 36.74f.
		return Float.parseFloat(dd);
	}

	private int classifyState(TempEntry item) {
		float temp = item.temperature;
		if(temp<=highTempUpper && temp>=highTempLower){
			return STATE_HIGH;
		}else if(temp<=lowTempUpper && temp>=lowTempLower){
			return STATE_LOW;
		}else if (temp > highTempUpper) {
			return STATE_ABOVE;
		}else if(temp < lowTempLower){
			return STATE_BELOW;
		}
		// Reached only for values strictly between lowTempUpper and highTempLower, or for NaN,
		// since every comparison with NaN is false.
		return STATE_MID;
	}

	/**
	 * 增加天数
	 * @param date
	 * @param n
	 * @return
	 */
	private Date addDaysToDate(String date, int n) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.add rolls over month and year ends, so adding cycleLength-based offsets crosses
		// month boundaries correctly.
		Date date1 = addDays(d, n);
		return date1;
	}

	private Date addDays(Date date, int days) {
		Calendar cd = new GregorianCalendar();
		cd.setTime(date);
		cd.add(Calendar.DATE, days);
		return cd.getTime();
	}

	private String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}

}
