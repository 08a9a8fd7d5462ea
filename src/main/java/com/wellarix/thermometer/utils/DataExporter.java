/*
 * Writes a list of device history records to external storage, either as an Excel .xls workbook
 * through Apache POI or as a JSON text file through fastjson. The Excel path splits the records
 * into sheets of at most 1500 data rows, each under a header row, and then writes the whole
 * workbook at once. Both paths save under an azs folder of the external storage directory and
 * replace any file of the same name. They report I/O failures only by printing them, so callers
 * get no error back.
 */
package com.wellarix.thermometer.utils;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.entity.ble.DeviceHistoryData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.WorkbookUtil;

public class DataExporter {

    /**
     * Record i goes to sheet i / 1500, row i % 1500 + 1. For 3200 records, page is 2 and
     * othercount is 200, so the sheets hold records 0-1499, 1500-2999 and 3000-3199. An empty list
     * creates no sheet, and the workbook is still written.
     */
    public static void exportExcel(List<DeviceHistoryData> dailyData, String filename) {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = null;
        HSSFRow row = null;
        // 每个工作表最多写入的数据行数
        int tag = 1500;
        int page = dailyData.size() / tag;
        int othercount = dailyData.size() % tag;

        if (page > 0) {
            for (int i = 0; i < page; i++) {
                int startNum = i * tag;
                int pageNumber = startNum;
                // Each sheet is named after the date-time text of its first record;
                // createSafeSheetName replaces characters Excel forbids in sheet names and
                // shortens long names.
                sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(dailyData.get(pageNumber).getDateTime()));

                row = sheet.createRow(0);
                row.createCell(0).setCellValue("Time");
                row.createCell(1).setCellValue("T1");
                row.createCell(2).setCellValue("SleepState");
                row.createCell(3).setCellValue("MoveTimes");

                // j is incremented before createRow, so data rows start at 1 under header row 0,
                // while dataNumber still uses the old j as the offset into the list.
                for (int j = 0; j < tag; ) {
                    int dataNumber = j + pageNumber;
                    ++j;
                    row = sheet.createRow(j);

                    row.createCell(0).setCellValue(dailyData.get(dataNumber).getDateTime());
                    row.createCell(1).setCellValue(dailyData.get(dataNumber).getT1());
                    row.createCell(2).setCellValue(dailyData.get(dataNumber).getSleepState());
                    row.createCell(3).setCellValue(dailyData.get(dataNumber).getMoveTimes());
                }
            }
        }

        // The final partial sheet holds the remainder left after the full sheets, starting at
        // record page * 1500.
        if (othercount > 0) {
            int startNum = page * tag;
            int pageNumber = startNum;
            sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(dailyData.get(pageNumber).getDateTime()));

            row = sheet.createRow(0);
            row.createCell(0).setCellValue("Time");
            row.createCell(1).setCellValue("T1");
            row.createCell(2).setCellValue("SleepState");
            row.createCell(3).setCellValue("MoveTimes");

            for (int j = 0; j < othercount; ) {
                int dataNumber = j + startNum;
                ++j;
                row = sheet.createRow(j);
                row.createCell(0).setCellValue(dailyData.get(dataNumber).getDateTime());
                row.createCell(1).setCellValue(dailyData.get(dataNumber).getT1());
                row.createCell(2).setCellValue(dailyData.get(dataNumber).getSleepState());
                row.createCell(3).setCellValue(dailyData.get(dataNumber).getMoveTimes());
            }
        }

        FileOutputStream fout = null;
        try {
            //获取外存目录
            File dir = Environment.getExternalStorageDirectory();
            File baseDir = new File(dir + "/azs/");
            //如果不存在改目录，创建
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }
            //生成Excel文件
            File file = new File(baseDir, filename + ".xls");
            //如果该Excel不存在，新建
            if (!file.exists()) {
                file.createNewFile(); //创建文件
            } else {
                file.delete();
                file.createNewFile();
            }
            //文件输出流
            fout = new FileOutputStream(file);
            wb.write(fout);

        } catch (IOException ex) {
            System.out.println(ex.toString());
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                System.out.println(e.toString());
            }
        }
    }

    /**
     * Serializes the whole list into one JSON string and writes it to filename.txt in the same
     * folder; getBytes() uses the platform default charset.
     */
    private static void exportJson(List<DeviceHistoryData> dailyData, String filename) {
        String jsonString = JSON.toJSONString(dailyData);
        FileOutputStream fout = null;
        try {
            File dir = Environment.getExternalStorageDirectory();

            File baseDir = new File(dir + "/azs/");
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }
            File file = new File(baseDir, filename + ".txt");
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            fout = new FileOutputStream(file);
            fout.write(jsonString.getBytes());

        } catch (IOException ex) {
            System.out.println(ex.toString());
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                System.out.println(e.toString());
            }
        }
    }
}
