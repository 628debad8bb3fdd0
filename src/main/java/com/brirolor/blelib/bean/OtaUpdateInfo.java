/*
 * Holds an update description: an id, a name, a status, a code, a tips int and a list of
 * BinListBean entries. Each entry describes one binary file through its size, partition fields and
 * status ints. Both classes are plain getter and setter holders with no logic.
 */
package com.brirolor.blelib.bean;

import java.util.List;

/**
 * Field names keep snake_case, and the getters and setters copy that spelling, so renaming a field
 * changes its accessor names too.
 */
public class OtaUpdateInfo {

    private int id;
    private String name;
    /**
     * Separate from each entry's own status field, so setting one never changes the other.
     */
    private int status;
    private String unique_code;
    private int show_tips;
    /**
     * Null until setBin_list is called. The stored list is the caller's own object, and
     * getBin_list hands it back without copying, so edits through either side are shared.
     */
    private List<BinListBean> bin_list;

    public List<BinListBean> getBin_list() {
        return bin_list;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getShow_tips() {
        return show_tips;
    }

    public int getStatus() {
        return status;
    }

    public String getUnique_code() {
        return unique_code;
    }

    public void setBin_list(List<BinListBean> bin_list) {
        this.bin_list = bin_list;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShow_tips(int show_tips) {
        this.show_tips = show_tips;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnique_code(String unique_code) {
        this.unique_code = unique_code;
    }

    /**
     * Static nested, so entries can be created on their own. A new entry has every int at 0 and
     * bin_file null.
     */
    public static class BinListBean {

        private int bin_size;
        private int hry_id;
        private int id;
        private int is_force;
        private int is_test;
        private int is_white;
        /**
         * part_addr and part_len are independent ints, and nothing here checks them against
         * bin_size or against each other.
         */
        private int part_addr;
        private int part_id;
        private int part_len;
        private int status;
        /**
         * The only reference field in an entry, so it is the only one that can be null; every
         * other field is a primitive.
         */
        private String bin_file;

        public String getBin_file() {
            return bin_file;
        }

        public int getBin_size() {
            return bin_size;
        }

        public int getHry_id() {
            return hry_id;
        }

        public int getId() {
            return id;
        }

        public int getIs_force() {
            return is_force;
        }

        public int getIs_test() {
            return is_test;
        }

        public int getIs_white() {
            return is_white;
        }

        public int getPart_addr() {
            return part_addr;
        }

        public int getPart_id() {
            return part_id;
        }

        public int getPart_len() {
            return part_len;
        }

        public int getStatus() {
            return status;
        }

        public void setBin_file(String bin_file) {
            this.bin_file = bin_file;
        }

        public void setBin_size(int bin_size) {
            this.bin_size = bin_size;
        }

        public void setHry_id(int hry_id) {
            this.hry_id = hry_id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIs_force(int is_force) {
            this.is_force = is_force;
        }

        public void setIs_test(int is_test) {
            this.is_test = is_test;
        }

        public void setIs_white(int is_white) {
            this.is_white = is_white;
        }

        public void setPart_addr(int part_addr) {
            this.part_addr = part_addr;
        }

        public void setPart_id(int part_id) {
            this.part_id = part_id;
        }

        public void setPart_len(int part_len) {
            this.part_len = part_len;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
