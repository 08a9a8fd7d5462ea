/*
 * Converts lists of MTempreature records to and from files. exportExcel builds a one-sheet
 * workbook with a header row and one row per record, and saveWorkbook writes it as azs/<name>.xls
 * on external storage; saveJsonText writes a JSON .txt the same way. The two loaders read a named
 * asset instead, parsing either a JSON array or the first sheet of an .xls back into records. IO
 * errors are printed and swallowed, so a failure shows up only as a missing file or a null list.
 */
package com.wellarix.thermometer.utils;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.entity.db.MTempreature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class TemperatureDataIo {
    private static void saveWorkbook(HSSFWorkbook workbook,String fileName){
        FileOutputStream filename1=null;
        try {
            File sdCardDir = Environment.getExternalStorageDirectory();
            File path =new File(sdCardDir+"/azs/");
            if(!path.exists()){
                path.mkdirs();
            }

            // An existing file is deleted and recreated, so each export replaces the earlier file
            // of the same name.
            File file = new File(path,fileName+".xls");
            if(!file.exists()){
                file.createNewFile();
            }
            else {
                file.delete();
                file.createNewFile();
            }
            filename1=new FileOutputStream(file);
            workbook.write(filename1);

        }catch (IOException e){
            System.out.println(e.toString());
        }
        finally {
            // close runs even when the write failed, and a failure to close is only printed.
            try{
                if(filename1!=null){
                    filename1.close();
                }
            }catch (IOException e){
                System.out.println(e.toString());
            }
        }
    }

    private static void saveJsonText(List<MTempreature> lyss,String fileName){
        String che=JSON.toJSONString(lyss);
        FileOutputStream filename1=null;
        try{
            File sdCardDir = Environment.getExternalStorageDirectory();
            File path =new File(sdCardDir+"/azs/");
            if(!path.exists()){
                path.mkdirs();
            }

            File file = new File(path,fileName+".txt");
            if(!file.exists()){
                file.createNewFile();
            }
            else {
                file.delete();
                file.createNewFile();
            }
            filename1=new FileOutputStream(file);
            // getBytes uses the platform default charset.
            filename1.write(che.getBytes());

        }catch (IOException e){
            System.out.println(e.toString());
        }
        finally {
            try{
                if(filename1!=null){
                    filename1.close();
                }
            }catch (IOException e){
                System.out.println(e.toString());
            }
        }
    }

    public static void exportExcel(List<MTempreature> lyss,String fileName){
        // A null or empty list returns before any workbook or file is made.
        if(lyss == null || lyss.size() < 1){
            return;
        }
        HSSFWorkbook myworkbook=new HSSFWorkbook();// Excel 工作簿
        HSSFSheet sheet = myworkbook.createSheet(fileName);// Excel 工作表
        HSSFRow row = null;      //获取行对象

        //第一行
        row = sheet.createRow(0);
        row.createCell(0).setCellValue("Time");
        row.createCell(1).setCellValue("T1");
        row.createCell(2).setCellValue("SleepState");
        row.createCell(3).setCellValue("MoveTimes");

        // 写数据库数据
        int length = lyss.size();
        for(int i=0;i<length;i++){
            MTempreature zfilds=(MTempreature)lyss.get(i);

            // Data starts one row below the header, so record i goes to row i+1; values are stored
            // as text cells through String.valueOf, e.g. temperature 36.5f becomes "36.5".
            row = sheet.createRow(i+1);
            row.createCell(0).setCellValue(zfilds.date);
            row.createCell(1).setCellValue(String.valueOf(zfilds.temperature1));
            row.createCell(2).setCellValue(String.valueOf(zfilds.sleepState));
            row.createCell(3).setCellValue(String.valueOf(zfilds.moveTimes));

        }
        // 将工作簿输出到输出流
        saveWorkbook(myworkbook,fileName);
    }

    public static List<MTempreature> loadTemperaturesFromJson(Context context,String fileName){
        // Stays null if the asset cannot be opened or read.
        List<MTempreature> plist=null;
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            String jsonstr=StreamUtils.readStreamToString(inputStream);
            plist=JSON.parseArray(jsonstr,MTempreature.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return plist;
    }

    public static List<MTempreature> loadTemperaturesFromExcel(Context context,String fileName){
        // Null when the asset fails to load; a sheet holding only the header gives an empty list
        // instead.
        List<MTempreature> lyss = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            POIFSFileSystem fs= new POIFSFileSystem(is);
            HSSFWorkbook wb=new HSSFWorkbook(fs);

            HSSFSheet sheet=wb.getSheetAt(0);
            // getLastRowNum is the zero-based index of the last row, so the loop from 1 to rowNum
            // reads every row below the header.
            int rowNum=sheet.getLastRowNum();
            lyss=new ArrayList<MTempreature>();
            HSSFRow row = null;      //获取行对象

            for (int i = 1; i <= rowNum; i++) {    //从第二行开始取数据,默认第一行是表头.
                row = sheet.getRow(i);
                MTempreature item=new MTempreature();
                item.date=row.getCell(0).toString();
                // Cells are read through toString and parsed, so a move count shown as "3.0"
                // becomes 3.0f and is cut to 3; the sleep state column is not read and is set to
                // 0.
                item.temperature1= Float.parseFloat(row.getCell(1).toString());
                item.sleepState = 0;
                item.moveTimes = (int)Float.parseFloat(row.getCell(3).toString());
                lyss.add(item);
            }

        }catch (IOException e){
            System.out.println(e.toString());
        }
        return lyss;
    }


}
