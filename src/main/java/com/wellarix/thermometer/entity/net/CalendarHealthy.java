/*
 * Calendar health payload with two lists: coloured day ranges, one per health symptom, and per-day
 * index and calendar summaries. Both lists start null and are reached through plain getters and
 * setters. Only the index entries implement Serializable, while the outer class and the section
 * entries do not, so only an IndexCalendarHealthyBean can go through Java serialization on its
 * own.
 */
package com.wellarix.thermometer.entity.net;

import java.io.Serializable;
import java.util.List;

public class CalendarHealthy {

    /**
     * Null until set, so callers must check both lists before iterating.
     */
    private List<CurveChartHealthSectionBean> curve_chart_health_section;
    private List<IndexCalendarHealthyBean> index_calendar_healthy;

    public List<CurveChartHealthSectionBean> getCurve_chart_health_section() {
        return curve_chart_health_section;
    }

    public List<IndexCalendarHealthyBean> getIndex_calendar_healthy() {
        return index_calendar_healthy;
    }

    public void setCurve_chart_health_section(List<CurveChartHealthSectionBean> curve_chart_health_section) {
        this.curve_chart_health_section = curve_chart_health_section;
    }

    public void setIndex_calendar_healthy(List<IndexCalendarHealthyBean> index_calendar_healthy) {
        this.index_calendar_healthy = index_calendar_healthy;
    }

    /**
     * One range of days from start_date to end_date, tagged with a symptom id and a colour string.
     * The dates are ints rather than date objects, so their unit and base come from the data, and
     * nothing here checks that start comes before end.
     */
    public static class CurveChartHealthSectionBean {

        private int health_symptom_id;
        private String color;
        private int end_date;
        private int start_date;

        public String getColor() {
            return color;
        }

        public int getEnd_date() {
            return end_date;
        }

        public int getHealth_symptom_id() {
            return health_symptom_id;
        }

        public int getStart_date() {
            return start_date;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setEnd_date(int end_date) {
            this.end_date = end_date;
        }

        public void setHealth_symptom_id(int health_symptom_id) {
            this.health_symptom_id = health_symptom_id;
        }

        public void setStart_date(int start_date) {
            this.start_date = start_date;
        }
    }

    /**
     * Serializable with a fixed serialVersionUID of 1, so copies serialized before a compatible
     * field change still deserialize, with any newly added fields left at their defaults.
     */
    public static class IndexCalendarHealthyBean implements Serializable {

        private static final long serialVersionUID = 1L;
        private String calendar_prompt;
        /**
         * calendar_tag_id and uid are long here, while CalendarPageItem keeps calendar_tag_id as a
         * String, so comparing the two needs a conversion.
         */
        private long calendar_tag_id;
        private int cycle_days;
        private int health_symptom_id;
        private int in_cycle_num;
        private String index_ring_color;
        /**
         * The pregnancy rate is a String, so any numeric use needs parsing and a guard against
         * null or malformed text.
         */
        private String index_ring_pregnancy_rate;
        private String index_ring_prompt;
        private String messages;
        /**
         * Dates in this bean are Strings, unlike the int dates in CurveChartHealthSectionBean, and
         * no format is enforced on them.
         */
        private String next_cycle_ovulation_date;
        private String next_menses_date;
        private String today_date;
        private long uid;

        public String getCalendar_prompt() {
            return calendar_prompt;
        }

        public long getCalendar_tag_id() {
            return calendar_tag_id;
        }

        public int getCycle_days() {
            return cycle_days;
        }

        public int getHealth_symptom_id() {
            return health_symptom_id;
        }

        public int getIn_cycle_num() {
            return in_cycle_num;
        }

        public String getIndex_ring_color() {
            return index_ring_color;
        }

        public String getIndex_ring_pregnancy_rate() {
            return index_ring_pregnancy_rate;
        }

        public String getIndex_ring_prompt() {
            return index_ring_prompt;
        }

        public String getMessages() {
            return messages;
        }

        public String getNext_cycle_ovulation_date() {
            return next_cycle_ovulation_date;
        }

        public String getNext_menses_date() {
            return next_menses_date;
        }

        public String getToday_date() {
            return today_date;
        }

        public long getUid() {
            return uid;
        }

        public void setCalendar_prompt(String calendar_prompt) {
            this.calendar_prompt = calendar_prompt;
        }

        public void setCalendar_tag_id(long calendar_tag_id) {
            this.calendar_tag_id = calendar_tag_id;
        }

        public void setCycle_days(int cycle_days) {
            this.cycle_days = cycle_days;
        }

        public void setHealth_symptom_id(int health_symptom_id) {
            this.health_symptom_id = health_symptom_id;
        }

        public void setIn_cycle_num(int in_cycle_num) {
            this.in_cycle_num = in_cycle_num;
        }

        public void setIndex_ring_color(String index_ring_color) {
            this.index_ring_color = index_ring_color;
        }

        public void setIndex_ring_pregnancy_rate(String index_ring_pregnancy_rate) {
            this.index_ring_pregnancy_rate = index_ring_pregnancy_rate;
        }

        public void setIndex_ring_prompt(String index_ring_prompt) {
            this.index_ring_prompt = index_ring_prompt;
        }

        public void setMessages(String messages) {
            this.messages = messages;
        }

        public void setNext_cycle_ovulation_date(String next_cycle_ovulation_date) {
            this.next_cycle_ovulation_date = next_cycle_ovulation_date;
        }

        public void setNext_menses_date(String next_menses_date) {
            this.next_menses_date = next_menses_date;
        }

        public void setToday_date(String today_date) {
            this.today_date = today_date;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }
}
