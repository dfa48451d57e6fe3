/*
 * Wraps a list of Letter objects together with an int expires value. getData and setData read and
 * write the same newLetters field as getNewLetters and setNewLetters. Either pair can be used, and
 * a change made through one is visible through the other.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 调用ws获取的实体
 *
 * @ClassName: NewLetters
 */
public class NewLetters implements Serializable {

    private int expires;
    private ArrayList<Letter> newLetters;

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public ArrayList<Letter> getNewLetters() {
        return newLetters;
    }

    public void setNewLetters(ArrayList<Letter> newLetters) {
        this.newLetters = newLetters;
    }

    public ArrayList<Letter> getData() {
        return newLetters;
    }

    public void setData(ArrayList<Letter> newLetters) {
        this.newLetters = newLetters;
    }

}
