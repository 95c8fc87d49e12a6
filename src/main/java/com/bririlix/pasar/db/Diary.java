/*
 * Holds one diary entry as a plain data object for greenDAO: an id, a title, content, a date
 * string and a numeric timestamp. It offers an empty constructor, an all-fields constructor, and a
 * getter and setter for each field.
 */
package com.bririlix.pasar.db;

/**
 * Diary entity.
 */
public class Diary {
    /**
     * Boxed, so it can be null, unlike timestamp, which defaults to 0.
     */
    Long diaryId;
    String title;
    String content;
    /**
     * date and timestamp are set independently; nothing here keeps them consistent.
     */
    String date;
    long timestamp;


    public Diary() {
    }

    public Diary(Long diaryId, String title, String content, String date,
                 long timestamp) {
        this.diaryId = diaryId;
        this.title = title;
        this.content = content;
        this.date = date;
        this.timestamp = timestamp;
    }


    public Long getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(Long diaryId) {
        this.diaryId = diaryId;
    }

    // Property accessors

    public String getTitle() {
        return this.title;
    }

    public String getContent() {
        return this.content;
    }

    public String getDate() {
        return this.date;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
