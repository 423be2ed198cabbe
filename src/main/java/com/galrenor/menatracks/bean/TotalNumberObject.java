/*
 * Wraps a single count, which reads 0 until setTotalCount is called.
 */
package com.galrenor.menatracks.bean;

public class TotalNumberObject {
    private int TotalCount;

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }
}
