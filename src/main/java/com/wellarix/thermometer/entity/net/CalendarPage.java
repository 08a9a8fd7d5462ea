/*
 * Calendar page payload: a list of per-day entries, each with a temperature, a menstruation state,
 * same_room and discharge values, all kept as strings.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class CalendarPage {

    /**
     * Null until set, so callers should check it before iterating.
     */
    private List<CalendarPageItem> calendar_page_list;

    public List<CalendarPageItem> getCalendar_page_list() {
        return calendar_page_list;
    }

    public void setCalendar_page_list(List<CalendarPageItem> calendar_page_list) {
        this.calendar_page_list = calendar_page_list;
    }

    /**
     * Static nested entry with only String fields. bbt, date and the state fields need parsing
     * before any numeric or date use, and any of them may be null.
     */
    public static class CalendarPageItem {

        private String bbt;
        private String calendar_prompt;
        /**
         * A String here but a long in IndexCalendarHealthyBean, so matching tags across the two
         * needs a conversion.
         */
        private String calendar_tag_id;
        private String date;
        private String mense_state;
        private String same_room;
        private String white_color;
        private String white_status;

        public String getBbt() {
            return bbt;
        }

        public String getCalendar_prompt() {
            return calendar_prompt;
        }

        public String getCalendar_tag_id() {
            return calendar_tag_id;
        }

        public String getDate() {
            return date;
        }

        public String getMense_state() {
            return mense_state;
        }

        public String getSame_room() {
            return same_room;
        }

        public String getWhite_color() {
            return white_color;
        }

        public String getWhite_status() {
            return white_status;
        }

        public void setBbt(String bbt) {
            this.bbt = bbt;
        }

        public void setCalendar_prompt(String calendar_prompt) {
            this.calendar_prompt = calendar_prompt;
        }

        public void setCalendar_tag_id(String calendar_tag_id) {
            this.calendar_tag_id = calendar_tag_id;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setMense_state(String mense_state) {
            this.mense_state = mense_state;
        }

        public void setSame_room(String same_room) {
            this.same_room = same_room;
        }

        public void setWhite_color(String white_color) {
            this.white_color = white_color;
        }

        public void setWhite_status(String white_status) {
            this.white_status = white_status;
        }
    }
}
