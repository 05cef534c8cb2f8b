/*
 * Queries a protection-key service over TCP once, in the constructor, and turns its one-line reply
 * into a pass/fail result. The reply is checked for a CRC-16, for a date close to local time, and
 * for two numeric fields. Each failed check sets istatus to 1 and overwrites status. The getters
 * only return what the constructor stored.
 */
package com.selbetor.AdminGoods.mycomp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class myUSBGuard {

    /**
     * Holds the message of the last failed check, while status2 collects the raw reply plus
     * appended details.
     */
    String status = "";
    /**
     * 0 means every check passed, and 1 means a check or an exception failed.
     */
    int istatus = 0;
    String status2 = "";

    public myUSBGuard(String ip, int port) {

        istatus = 0;
        
        try {
            InetAddress ipAddress = InetAddress.getByName(ip);
            final Socket socket = new Socket(ipAddress, port);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            final PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
            String ansver = "";
            int ftr = 0;
            
            writer.println("@!ASTAT\n");

            // Stops at end of stream, a NUL or a line feed, so only the first reply line is kept.
            while ((ftr = reader.read()) != -1) {
                if ((ftr == 0) || (ftr == 10)) {
                    break;
                }
                if (ftr != 0) {
                    ansver = ansver + (char) ftr;
                }
            }
            
            status2 = ansver;

            String s = ansver;
            // With no '$' in the reply, indexOf returns -1 and substring throws, which ends in the
            // catch.
            String s1 = s.substring(5, s.indexOf('$'));
            String s2 = s.substring(s.indexOf('$') + 1);
            String s3 = crc16(s1);
            // toHexString drops leading zeros, so a CRC of 0x0a3f gives "a3f", padded to "0a3f".
            String s4 = String.format("%4s", s3).replace(" ", "0");

            if (!s2.equals(s4)) {
                istatus = 1;
                status = "Отсутствует ключ защиты";
                status2 = status2+"-"+s1+"-"+s2+"-"+s4;
            }
            s = s.substring(s.indexOf(';') + 1);
            String s5 = s.substring(4, s.indexOf(','));
            String s6 = s.substring(s.indexOf(',') + 1, s.indexOf(';'));
            Date date1 = new Date();
            String s7 = s5 + " " + s6;
            DateFormat format = new SimpleDateFormat("ddMMyy HHmmss");
            Date date2 = format.parse(s7);

            // Fails when the two times differ by more than 86400 seconds in either direction.
            if ((Math.abs(date1.getTime() - date2.getTime()) / 1000) > 86400) {
                istatus = 1;
                status = "Проблема даты/времени сервера";
                status2 = status2+String.valueOf(date1.getTime())+String.valueOf(date2.getTime());
            }

            // Narrows s to the next ;-field, then skips its first comma item, so s8 and s9 are the
            // second and third items.
            s=s.substring(s.indexOf(';') + 1);
            s=s.substring(0, s.indexOf(';'));
            s = s.substring(s.indexOf(',') + 1);
            String s8 = s.substring(0, s.indexOf(','));
            s = s.substring(s.indexOf(',') + 1);
            String s9 = s.substring(0, s.indexOf(','));

            if ((s9.equals("0"))||(Integer.valueOf(s8)<16)) {
                istatus = 1;
                status = "Запуск товароведа заблокирован";
                status2 = status2+"-"+s9+"-"+s8;
            }

            writer.close();
            reader.close();
            socket.close();
        } catch (Exception e) {

            istatus = 1;
            status = "Отсутствует ключ защиты(2)";
            status2 = "Отсутствует ключ защиты";
        }
    }

    public String getStatus() {
        return status;
    }

    public String getStatus2() {
        return status2;
    }    
    
    
    public int getiStatus() {
        return istatus;
    }

    /**
     * MSB-first CRC-16 with no final XOR, returned as unpadded lowercase hex.
     */
    public static String crc16(String message) {
        int crc = 0x0000;          // Initial value
        int polynomial = 0x1021;   // 0001 0000 0010 0001  (0, 5, 12)   
        byte[] bytes = message.getBytes();
        for (byte b : bytes) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) {
                    crc ^= polynomial;
                }
            }
        }

        crc &= 0xffff;
        return Integer.toHexString(crc);
    }

}
