/*
 * Static helpers that run the cycle and BBT code on bundled sample data instead of live device
 * input. runSampleCalculation feeds a fixed daily temperature series to CycleAnalyzer and prints
 * the temperature rise, advice text and rise start dates. loadRecordsFromSpreadsheet reads
 * readings from an .xls asset into MTempreature rows and builds a BbtCalculator from them.
 * showTemperatureCharts loads a JSON history asset through readAssetText and parseHistoryJson,
 * converts it into temperature and sleep bean lists, and passes them to TempratureParser.
 */
package com.wellarix.thermometer.cycle;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.entity.ble.DeviceHistoryData;
import com.wellarix.thermometer.entity.db.MTempreature;
import com.wellarix.thermometer.entity.db.SleepBean;
import com.wellarix.thermometer.entity.db.TemperatureBean;
import com.wellarix.thermometer.parser2.TempratureParser;
import com.wellarix.thermometer.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;

/**
 * 从文件读取体温数据并进行分析
 *
 */
public class BbtDataLoader {
    /**
     * Each entry holds one listed day as a yyyyMMdd string with its temperature. Results are
     * printed to standard output, not returned.
     */
    public static void runSampleCalculation() {
        ArrayList<TempEntry> allTemp = new ArrayList<TempEntry>();
        // September opens with two readings of 36.8 and 36.9 and stays between 36.1 and 36.52 from
        // 20140903 to 20140916. It then holds between 36.7 and 36.9 to the end of the month.
        allTemp.add(new TempEntry("20140901", (float) 36.8));
        allTemp.add(new TempEntry("20140902", (float) 36.9));
        allTemp.add(new TempEntry("20140903", (float) 36.3));
        allTemp.add(new TempEntry("20140904", (float) 36.3));
        allTemp.add(new TempEntry("20140905", (float) 36.5));
        allTemp.add(new TempEntry("20140906", (float) 36.2));
        allTemp.add(new TempEntry("20140907", (float) 36.3));
        allTemp.add(new TempEntry("20140908", (float) 36.51));
        allTemp.add(new TempEntry("20140909", (float) 36.52));
        allTemp.add(new TempEntry("20140910", (float) 36.38));
        allTemp.add(new TempEntry("20140911", (float) 36.2));
        allTemp.add(new TempEntry("20140912", (float) 36.1));
        allTemp.add(new TempEntry("20140913", (float) 36.5));
        allTemp.add(new TempEntry("20140914", (float) 36.5));
        allTemp.add(new TempEntry("20140915", (float) 36.5));
        allTemp.add(new TempEntry("20140916", (float) 36.5));
        allTemp.add(new TempEntry("20140917", (float) 36.8));
        allTemp.add(new TempEntry("20140918", (float) 36.7));
        allTemp.add(new TempEntry("20140919", (float) 36.8));
        allTemp.add(new TempEntry("20140920", (float) 36.9));
        allTemp.add(new TempEntry("20140921", (float) 36.7));
        allTemp.add(new TempEntry("20140922", (float) 36.7));
        allTemp.add(new TempEntry("20140923", (float) 36.8));
        allTemp.add(new TempEntry("20140924", (float) 36.8));
        allTemp.add(new TempEntry("20140925", (float) 36.9));
        allTemp.add(new TempEntry("20140926", (float) 36.7));
        allTemp.add(new TempEntry("20140927", (float) 36.7));
        allTemp.add(new TempEntry("20140928", (float) 36.8));
        allTemp.add(new TempEntry("20140929", (float) 36.9));
        allTemp.add(new TempEntry("20140930", (float) 36.7));

        // October stays between 36.2 and 36.5 until 20141015. From 20141016 every value through
        // 20141102 lies between 36.68 and 36.88, and 20141103 drops to 36.58.
        allTemp.add(new TempEntry("20141001", (float) 36.3));
        allTemp.add(new TempEntry("20141002", (float) 36.3));
        allTemp.add(new TempEntry("20141003", (float) 36.2));
        allTemp.add(new TempEntry("20141004", (float) 36.3));
        allTemp.add(new TempEntry("20141005", (float) 36.4));
        allTemp.add(new TempEntry("20141006", (float) 36.5));
        allTemp.add(new TempEntry("20141007", (float) 36.2));
        allTemp.add(new TempEntry("20141008", (float) 36.4));
        allTemp.add(new TempEntry("20141009", (float) 36.4));
        allTemp.add(new TempEntry("20141011", (float) 36.5));
        allTemp.add(new TempEntry("20141012", (float) 36.2));
        allTemp.add(new TempEntry("20141013", (float) 36.5));
        allTemp.add(new TempEntry("20141014", (float) 36.3));
        allTemp.add(new TempEntry("20141015", (float) 36.2));
        allTemp.add(new TempEntry("20141016", (float) 36.68));
        allTemp.add(new TempEntry("20141017", (float) 36.71));
        allTemp.add(new TempEntry("20141018", (float) 36.75));
        allTemp.add(new TempEntry("20141019", (float) 36.81));
        allTemp.add(new TempEntry("20141020", (float) 36.88));
        allTemp.add(new TempEntry("20141021", (float) 36.76));
        allTemp.add(new TempEntry("20141022", (float) 36.69));
        allTemp.add(new TempEntry("20141023", (float) 36.88));
        allTemp.add(new TempEntry("20141024", (float) 36.82));
        allTemp.add(new TempEntry("20141025", (float) 36.78));
        allTemp.add(new TempEntry("20141026", (float) 36.71));
        allTemp.add(new TempEntry("20141027", (float) 36.76));
        allTemp.add(new TempEntry("20141028", (float) 36.81));
        allTemp.add(new TempEntry("20141029", (float) 36.84));
        allTemp.add(new TempEntry("20141030", (float) 36.87));
        // This 20141031 entry is the only one in the series with selected set to true.
        TempEntry dayOfPandan = new TempEntry("20141031", (float) 36.81);
        dayOfPandan.selected = true;
        allTemp.add(dayOfPandan);
        allTemp.add(new TempEntry("20141101", (float) 36.88));
        allTemp.add(new TempEntry("20141102", (float) 36.88));
        allTemp.add(new TempEntry("20141103", (float) 36.58));


        // getTempRise, buildAdvice and findRiseStarts all run on the same analyzer, and each
        // result is printed.
        CycleAnalyzer analyzer = new CycleAnalyzer(allTemp);
        float tempRise = analyzer.getTempRise();
        System.out.println(tempRise);
        PeriodInfo info = analyzer.buildAdvice();
        System.out.println(info.remark + info.summary);
        List<TempEntry> days = analyzer.findRiseStarts();
        for (TempEntry day : days) {
            System.out.println("排卵日为：" + day.date);
        }
    }

    /**
     * 从资产目录读取文件
     *
     */
    private static String readAssetText(Context context, String fileName) {
        // Any failure, such as a missing asset, is printed and leaves the result empty, which
        // parseHistoryJson then turns into null.
        AssetManager am = context.getResources().getAssets();
        String ret = "";
        try {
            InputStream is = am.open(fileName);
            ret = StreamUtils.readStreamToString(is);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 解析历史数据json
     *
     */
    private static ArrayList<DeviceHistoryData> parseHistoryJson(String record) {
        // Returns null for empty input. It also returns null when fastjson cannot parse the array
        // or the result cannot be cast to ArrayList, because the exception is caught and dropped.
        ArrayList<DeviceHistoryData> dailyRecords = null;
        if (record.equals("")) {
            return dailyRecords;
        }
        try {
            dailyRecords = (ArrayList<DeviceHistoryData>) JSON.parseArray(record, DeviceHistoryData.class);
        } catch (Exception e) {
        }
        return dailyRecords;
    }

    /**
     * Reads the first sheet of the 20150108.xls asset through POI's HSSF classes, which handle the
     * binary .xls format.
     */
    public static void loadRecordsFromSpreadsheet(Context context) {

        AssetManager am = context.getResources().getAssets();
        InputStream stream = null;
        try {
            stream = am.open("20150108.xls");
            POIFSFileSystem fs = new POIFSFileSystem(stream);

            HSSFWorkbook wb = new HSSFWorkbook(fs);
            //Get the first sheet
            HSSFSheet worksheet = wb.getSheetAt(0);
            Iterator<Row> it = worksheet.iterator();
            List<MTempreature> originalList = new ArrayList<MTempreature>();
            //Read data
            while (it.hasNext()) {
                Row row = it.next();
                // Row 0 is skipped as a header. Every later row needs text in columns 0 to 2 and
                // numbers in columns 3 and 4. A missing cell or a cell of another type throws and
                // abandons the whole load in the catch below.
                if (row.getRowNum() > 0) {
                    MTempreature entry = new MTempreature();
                    entry.date = row.getCell(0).getStringCellValue();
                    String temperature1 = row.getCell(1).getStringCellValue();
                    String temperature2 = row.getCell(2).getStringCellValue();
                    entry.temperature1 = Float.parseFloat(temperature1);
                    // The int casts truncate the numeric sleep state and move count toward zero.
                    entry.sleepState = (int) row.getCell(3).getNumericCellValue();
                    entry.moveTimes = (int) row.getCell(4).getNumericCellValue();
                    originalList.add(entry);
                }
            }
            // The rows reach the calculator in sheet order, and its groupByDay regroups them by
            // night.
            BbtCalculator calculator = new BbtCalculator(originalList);
        }
        catch (Exception otherE) {
            otherE.printStackTrace();
        }
        finally {
            // Runs whether or not parsing succeeded. A failure to close is only printed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void showTemperatureCharts(Context context, TextView pieTitle) {
        // The asset name is this timestamp plus .txt. Its contents must parse to a JSON array of
        // DeviceHistoryData, because the list's size is read right after parsing.
        String date = "20141227232823";
        String record = readAssetText(context, date + ".txt");
        List<DeviceHistoryData> dailyRecords = parseHistoryJson(record);

        int count = dailyRecords.size();
        ArrayList<TemperatureBean> tBeans = new ArrayList<TemperatureBean>();
        ArrayList<TemperatureBean> t2Beans = new ArrayList<TemperatureBean>();
        ArrayList<SleepBean> sBeans = new ArrayList<SleepBean>();

        // Three passes over the same records build index-aligned lists: T1 values, T2 values, and
        // sleep entries with move count and state. Every entry is stamped with its record's date
        // time.
        for (int i = 0; i < count; i++) {
            TemperatureBean tBean = new TemperatureBean();
            DeviceHistoryData dBean = dailyRecords.get(i);
            tBean.setTime(dBean.getDateTime());
            tBean.setValue(dBean.getT1());
            tBeans.add(tBean);
        }
        for (int i = 0; i < count; i++) {
            TemperatureBean tBean = new TemperatureBean();
            DeviceHistoryData dBean = dailyRecords.get(i);
            tBean.setTime(dBean.getDateTime());
            tBean.setValue(dBean.getT2());
            t2Beans.add(tBean);
        }

        for (int i = 0; i < count; i++) {
            SleepBean sBean = new SleepBean();
            DeviceHistoryData dBean = dailyRecords.get(i);
            sBean.setTime(dBean.getDateTime());
            sBean.setMoveTimes(dBean.getMoveTimes());
            sBean.setSleepState(dBean.getSleepState());
            sBeans.add(sBean);
        }

        // The parser receives the T1 list and the sleep list, with null as its third argument.
        TempratureParser parser = new TempratureParser(context);
        parser.parseTemperatureData(tBeans, sBeans, null);
    }
}
