/*
 * Holds two integer cycle-correction results, a signed indicator and a correction date, and sets
 * and reads them through accessors without any checks.
 */
package com.wellarix.thermometer.entity.jnibean;

public class ModifyStatus {

    public int getLogicMens() {
        return logicMens;
    }

    public int getModifyMensDate() {
        return modifyMensDate;
    }

    private int logicMens; // 如果结果大于 0 表示经期过长，小于零表示经期缺失(排卵未达标)
    private int modifyMensDate; // 对当前经期的修正日期 需要和实际月经日对比
    public void setLogicMens(int logicMens) {
        this.logicMens = logicMens;
    }
    public void setModifyMensDate(int modifyMensDate) {
        this.modifyMensDate = modifyMensDate;
    }
}
