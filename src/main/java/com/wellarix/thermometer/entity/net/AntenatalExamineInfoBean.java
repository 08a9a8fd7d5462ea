/*
 * Server response carrying one antenatal examination record whose fields are all strings, read and
 * written through plain accessors.
 */
package com.wellarix.thermometer.entity.net;

public class AntenatalExamineInfoBean extends BaseResponsBean {



    /**
     * Null until setReturn_data is called; getReturn_data then returns null, so check it before
     * reading the nested fields.
     */
    private ReturnDataBean return_data;



    public ReturnDataBean getReturn_data() {
        return return_data;
    }

    public void setReturn_data(ReturnDataBean return_data) {
        this.return_data = return_data;
    }

    /**
     * Static nested, so it can be created without an outer bean instance. Every field,
     * gestationalweeks included, is a String, so week counts and times must be parsed before any
     * arithmetic.
     */
    public static class ReturnDataBean {
        private String antenataltime;
        private String attention;
        private String auxiliaryexamine;
        private String generalexamine;
        private String gestationalweeks;
        private String obstetricsexamine;


        public String getAntenataltime() {
            return antenataltime;
        }

        public String getAttention() {
            return attention;
        }

        public String getAuxiliaryexamine() {
            return auxiliaryexamine;
        }

        public String getGeneralexamine() {
            return generalexamine;
        }

        public String getGestationalweeks() {
            return gestationalweeks;
        }

        public String getObstetricsexamine() {
            return obstetricsexamine;
        }

        public void setAntenataltime(String antenataltime) {
            this.antenataltime = antenataltime;
        }

        public void setAttention(String attention) {
            this.attention = attention;
        }

        public void setAuxiliaryexamine(String auxiliaryexamine) {
            this.auxiliaryexamine = auxiliaryexamine;
        }

        public void setGeneralexamine(String generalexamine) {
            this.generalexamine = generalexamine;
        }

        public void setGestationalweeks(String gestationalweeks) {
            this.gestationalweeks = gestationalweeks;
        }

        public void setObstetricsexamine(String obstetricsexamine) {
            this.obstetricsexamine = obstetricsexamine;
        }
    }
}
