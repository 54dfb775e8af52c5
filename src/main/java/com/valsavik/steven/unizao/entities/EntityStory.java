/*
 * Holds one story entry's id, title, time, image URL, counters and the ifflash flag, each with a
 * bare getter and setter. seen_num, zan_num and talk_num are Strings kept as given, while collect,
 * isZan, collect_num and count are ints that read 0 until set.
 */
package com.valsavik.steven.unizao.entities;

public class EntityStory {
    private int id;
    private String title;
    private int collect;
    /**
     * isZan and collect are ints rather than booleans, so any int is stored; this class gives no
     * meaning to values beyond what callers set.
     */
    private int isZan;
    private String time;
    private String imageUrl;
    private String seen_num;
    private String zan_num;
    private String talk_num;

    private int collect_num;
    private int count;

    /**
     * ifflash is declared after these accessors yet still starts false, because field initializers
     * run during construction, before any method can be called.
     */
    public boolean isIfflash() {
        return ifflash;
    }

    public void setIfflash(boolean ifflash) {
        this.ifflash = ifflash;
    }

    private boolean ifflash=false;

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(int collect_num) {
        this.collect_num = collect_num;
    }

    public void setIsZan(int isZan) {
        this.isZan = isZan;
    }

    public int getIsZan() {
        return isZan;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSeen_num(String seen_num) {
        this.seen_num = seen_num;
    }

    public void setTalk_num(String talk_num) {
        this.talk_num = talk_num;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setZan_num(String zan_num) {
        this.zan_num = zan_num;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSeen_num() {
        return seen_num;
    }

    public String getTalk_num() {
        return talk_num;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getZan_num() {
        return zan_num;
    }
}
