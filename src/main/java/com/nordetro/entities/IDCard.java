/*
 * Read-only holder for an ID card's front, back, subject, body text and file name; nothing here
 * assigns the fields, so getters return null unless filled reflectively.
 */
package com.nordetro.entities;

public class IDCard {

    private String front;
    private String back;
    private String subject;
    private String bodytext;
    private String filename;

    public String getFront() {
        return front;
    }

    public String getBack() {
        return back;
    }

    public String getSubject() {
        return subject;
    }

    public String getBodytext() {
        return bodytext;
    }

    public String getFilename() {
        return filename;
    }
}
