/*
 * LitePal row for one dated temperature reading with its type, wear flag, fever flag, fluctuation
 * range and an upload marker. The two string fields, bbtType and isCommitServer, fall back to "0"
 * when empty, both in the full constructor and in their setters; the other values are stored as
 * given. Setters return this so a row can be built in one chain.
 */
package com.wellarix.thermometer.entity.db;

import com.wellarix.thermometer.utils.TextDefaults;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class TemperatureDB extends LitePalSupport {

    @Column(nullable = true)
    private float bbt = 0;
    /**
     * The Java initial value is "" while the column default is "0"; only a row made with the
     * no-argument constructor and no setType call keeps "".
     */
    @Column(defaultValue = "0", nullable = false)
    private String bbtType = "";//体温类型
    @Column(nullable = true)
    private boolean isAdorn = true;
    @Column(nullable = true)
    private boolean isFever = false;//是否发烧
    @Column(nullable = true)
    private float bbtRange = 0;//体温波动范围
    /**
     * The upload marker is kept as text, and "0" is both its initial value and the fallback for
     * empty input.
     */
    @Column(defaultValue = "0")
    private String isCommitServer = "0";//是否已提交服务器
    @Column(nullable = false)
    private String date;

    public TemperatureDB() {

    }

    /**
     * date, bbt, the two flags and bbtRange are assigned unchanged; only the two string arguments
     * go through the empty check.
     */
    public TemperatureDB(String date, float bbt, String bbtType, boolean isAdorn, boolean isFever, float bbtRange, String isCommitServer) {
        this.date = date;
        this.bbt = bbt;
        this.bbtType = TextDefaults.defaultIfEmpty(bbtType, "0");
        this.isAdorn = isAdorn;
        this.isFever = isFever;
        this.bbtRange = bbtRange;
        this.isCommitServer = TextDefaults.defaultIfEmpty(isCommitServer, "0");
    }

    public float getBbt() {
        return bbt;
    }

    public float getBbtRange() {
        return bbtRange;
    }

    public String getDate() {
        return date;
    }

    public String getIsCommitServer() {
        return isCommitServer;
    }

    public String getType() {
        return bbtType;
    }

    public boolean isAdorn() {
        return isAdorn;
    }

    public boolean isFever() {
        return isFever;
    }

    public TemperatureDB setAdorn(boolean adorn) {
        isAdorn = adorn;
        return this;
    }

    public TemperatureDB setBbt(float bbt) {
        this.bbt = bbt;
        return this;
    }

    public TemperatureDB setBbtRange(float bbtRange) {
        this.bbtRange = bbtRange;
        return this;
    }

    public TemperatureDB setDate(String date) {
        this.date = date;
        return this;
    }

    public TemperatureDB setFever(boolean fever) {
        isFever = fever;
        return this;
    }

    public TemperatureDB setIsCommitServer(String isCommitServer) {
        this.isCommitServer = TextDefaults.defaultIfEmpty(isCommitServer, "0");
        return this;
    }

    public TemperatureDB setType(String type) {
        bbtType = TextDefaults.defaultIfEmpty(type, "0");
        return this;
    }
}
