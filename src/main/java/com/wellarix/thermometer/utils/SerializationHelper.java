/*
 * Turns a Serializable object into URL-encoded text with Java serialization and rebuilds it from
 * that text, through one lazily created shared instance. Any failure is printed and reported as a
 * null result.
 */
package com.wellarix.thermometer.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SerializationHelper {
    private static SerializationHelper instance;

    private SerializationHelper() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check keeps two racing threads from both creating one.
     */
    public static SerializationHelper getInstance() {
        if (instance == null) {
            synchronized (SerializationHelper.class) {
                if (instance == null) {
                    instance = new SerializationHelper();
                }
            }
        }
        return instance;
    }

    public String serialize(Object object) {
        String serStr = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            // ISO-8859-1 maps each byte 0-255 to one character and back, so the serialized bytes
            // pass through a String unchanged; URL encoding then keeps the text to printable
            // ASCII.
            serStr = byteArrayOutputStream.toString("ISO-8859-1");
            serStr = URLEncoder.encode(serStr, "UTF-8");
            objectOutputStream.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return serStr;
    }

    public Object deserialize(String str) {

        Object object = null;

        try {
            // Undoes the steps of serialize in reverse order, so str must come from serialize; any
            // other text fails and yields null.
            String redStr = URLDecoder.decode(str, "UTF-8");
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
            ObjectInputStream objectInputStream = new ObjectInputStream(byteInputStream);
            object = objectInputStream.readObject();
            objectInputStream.close();
            byteInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return object;
    }

}
