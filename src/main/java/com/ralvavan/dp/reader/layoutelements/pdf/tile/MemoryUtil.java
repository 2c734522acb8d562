/*
 * Reports JVM heap figures in kilobytes: the heap still obtainable (maximum minus used, where used
 * is total minus free) and the heap maximum.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

public class MemoryUtil {
    public static long freeMemory(){
        Runtime runtime = Runtime.getRuntime();
        long freeJava = runtime.freeMemory();
        long usedJava = runtime.totalMemory() - freeJava;
        return (runtime.maxMemory() - usedJava)/1024L;
    }
    public static long maxMemory(){
        return Runtime.getRuntime().maxMemory() / 1024L;

    }
}
