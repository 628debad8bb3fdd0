/*
 * Holds one partition table entry as three ints that the only constructor takes together, so an
 * instance never exists without all three set. Setters can still change each value afterwards.
 */
package com.brirolor.blelib.bean;

public class PartitionTableBean {

    private int mapping;
    private int headAddress;
    private int length;

    public PartitionTableBean(int mapping, int headAddress, int length) {
        this.mapping = mapping;
        this.headAddress = headAddress;
        this.length = length;
    }

    public int getHeadAddress() {
        return headAddress;
    }

    public int getLength() {
        return length;
    }

    public int getMapping() {
        return mapping;
    }

    public void setHeadAddress(int headAddress) {
        this.headAddress = headAddress;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMapping(int mapping) {
        this.mapping = mapping;
    }
}
