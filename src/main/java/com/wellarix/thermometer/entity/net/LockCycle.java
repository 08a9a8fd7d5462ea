/*
 * Cycle settings record that extends LitePalSupport, so instances can be saved as LitePal database
 * rows, and that is also Serializable.
 */
package com.wellarix.thermometer.entity.net;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class LockCycle extends LitePalSupport implements Serializable {
    private static final long serialVersionUID = 1L;
	public long uid;
    public long stage;
    public long menses_date;
	public int menses_cycle;
	public int menses_day;
	public int float_day;
	public long create_date;
    /**
     * Starts at 0 on each new instance; toString prints it along with the other fields.
     */
    public int is_commit=0;

	@Override
	public String toString() {
		return "LockCycle{" +
				"uid=" + uid +
				", stage=" + stage +
				", menses_date=" + menses_date +
				", menses_cycle=" + menses_cycle +
				", menses_day=" + menses_day +
				", float_day=" + float_day +
				", create_date=" + create_date +
                ", is_commit=" + is_commit +
				", dayTime=''" +
				'}';
	}
}
