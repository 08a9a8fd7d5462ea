/*
 * Response wrapper for one key/text pair. The key and text go through accessors, while uid and
 * isState are public fields.
 */
package com.wellarix.thermometer.entity.net;

public class CustomPublicBean extends BaseResponsBean {

    public CustomPublic return_data;

    public static class CustomPublic {

        private String key_name;
        private String text_value;
        public String uid;
        /**
         * Starts false on each new instance, and no method in this class changes it.
         */
        public boolean isState = false;

        public String getKey_name() {
            return key_name;
        }

        public String getText_value() {
            return text_value;
        }

        public void setKey_name(String key_name) {
            this.key_name = key_name;
        }

        public void setText_value(String text_value) {
            this.text_value = text_value;
        }
    }
}
