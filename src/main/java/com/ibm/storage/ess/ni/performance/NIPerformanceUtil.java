package com.ibm.storage.ess.ni.performance;

/**
 * Rate helpers for raw counters. Results are rounded to two decimals by scaling with Math.round. A
 * zero divisor yields 0 rather than an exception.
 */
public class NIPerformanceUtil {
    public static final int BYTE_INCREMENT_128KB = 128;
    
    public static final int TIME_INCREMENT_16MS = 16;
    
    /*
     * calculates in number of input/output operations per second
     * @param ioRead the total number of I/O operations in the last interval
     * @param interval the interval, in milliseconds, during which the data was collected
     */    
    protected static double calculateIOPS(long ioRead,  int interval){
        if (interval == 0) return 0d;
        else{
            // For example, 1234 ops over 60000 ms gives 20.566 per second, which rounds to 20.57.
            return (double) Math.round((ioRead * 1000.0) / interval * 100) / 100;
        }
    }
    
    /*
     * calculates in thousands of input/output operations per second
     * @param ioRead the total number of I/O operations in the last interval
     * @param interval the interval, in milliseconds, during which the data was collected
     */
    public static double calculateKIOPS(long ioRead,  int interval){
        if (interval == 0) return 0d;
        else{
            // This divides by 1024, not 1000. For example, 30720 ops over 60000 ms gives 512 per
            // second, which is 0.5.
            return (double) Math.round((ioRead * 1000.0) / interval / (1024) * 100) / 100;
        }
    }
    
    /*
     * calculates in milliseconds 
     * @param operations is used to count data IO or transfer IO operations
     * @param timeMultiplier the total response time counted in 16 millisecond increments
     */
    public static double calculateResponseTime(long operations, long timeMultiplier){
        if (operations == 0) return 0d;
        // For example, 50 units over 100 ops gives 50 * 16 / 100 = 8.0 ms.
        return (double) Math.round(((double) (timeMultiplier * TIME_INCREMENT_16MS) / operations) * 100) / 100;
    }
    
    /*
     * calculates in kilobytes
     * @param byteMultiplier the total bytes transferred counted in 128 kilobyte increments
     * @param ioRead the total number of I/O operations in the last interval
     * 
     */
    public static double calculateTransferSize(long byteMultiplier, long ioRead){
        if (ioRead == 0) return 0d;
        // For example, 10 units over 40 ops gives 10 * 128 / 40 = 32.0 KB.
        return (double) Math.round(((double) (byteMultiplier * BYTE_INCREMENT_128KB) / ioRead) * 100) / 100;
    }
    
    /*
     * calculates in MB per second
     * @param byteMultiplier the total bytes transferred in the last interval, counted in 128 kilobyte increments
     * @param interval the interval, in milliseconds, during which the data was collected 
     */
    public static double calculateBandwidth(long byteMultiplier, int  interval){
        if (interval == 0) return 0d;
        else{ 
            // For example, 4000 units over 60000 ms gives 4000 * 128 / 1024 = 500 MB, then * 1000
            // / 60000 = 8.33 MB/s.
            return (double) Math.round(((byteMultiplier * BYTE_INCREMENT_128KB) / 1024.0) * 1000 / interval * 100) / 100;
        }
    }
    
    /**
     * Clamps to int range. Any negative becomes -1, and anything above Integer.MAX_VALUE becomes
     * Integer.MAX_VALUE.
     */
    protected static int toInt(long l) {
        int i = Integer.MAX_VALUE;

        if (l >= 0 && l <= Integer.MAX_VALUE) {
            i = (int) l;
        } else if (l < 0) {
            i = -1;
        }

        return (i);
    }
    
    /**
     * Returns true only above Integer.MAX_VALUE. Negatives return false.
     */
    protected static boolean checkLimits(long l) {
        boolean oor = false;

        if (l > Integer.MAX_VALUE) {
            oor = true;
        }

        return (oor);
    }
    
    /**
     * For example, 26 gives "I001A".
     */
    public static String getIOPortIDText(int IOPortID) {
        String ioPortIDString = ("I" + NIPerformanceUtil.toHexText(IOPortID, 4));

        return (ioPortIDString);
    }
    
    /**
     * Left-pads the uppercase hex text with zeros to at least bitDigit characters. Longer text is
     * not truncated, and a negative value gives eight digits, such as "FFFFFFFF".
     */
    public static String toHexText(int value, int bitDigit) {
        String text = Integer.toHexString(value).toUpperCase();

        for (int i = text.length(); i < bitDigit; i++) {
            text = "0" + text;
        }

        return (text);
    }
}
