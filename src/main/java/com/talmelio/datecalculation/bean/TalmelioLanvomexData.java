/*
 * A mutable holder for one day's panchang, filled field by field through setters. Every object
 * field is null until set, the ints read 0 and fullPanchanga reads false, so an unfilled day looks
 * like sun sign 0 on a Sunday. rashiSurya, dayOfWeek and fullPanchanga have setters but no
 * getters.
 */
package com.talmelio.datecalculation.bean;

import java.util.List;

/**
 * The panchang of one day. A skipped tithi, nakshatra or yoga is one that begins and ends before
 * the next sunrise. rashiSurya is the sun's sign 0–11, dayOfWeek 0 (Sunday) to 6, and
 * fullPanchanga tells that stored tokens exist for the day.
 */
public class TalmelioLanvomexData {
    private Tithi tithi;
    /**
     * Stays null unless set, so every reader of a skipped element must check for null before use.
     */
    private Tithi skippedTithi;
    private Nakshatra nakshatra;
    private Nakshatra skippedNakshatra;
    private Yoga yoga;
    private Yoga skippedYoga;
    /**
     * The list is kept by reference as passed, so changes the caller makes to it later show here.
     */
    private List<Karan> karanList;
    private Rashi chandraRashi;
    /**
     * The sun's sign as a plain int, in the same 0–11 range as Rashi's index.
     */
    private int rashiSurya;
    private int dayOfWeek;
    private boolean fullPanchanga;

    public Tithi getTithi() {
        return tithi;
    }

    public void setTithi(Tithi tithi) {
        this.tithi = tithi;
    }

    public Tithi getSkippedTithi() {
        return skippedTithi;
    }

    public void setSkippedTithi(Tithi skippedTithi) {
        this.skippedTithi = skippedTithi;
    }

    public Nakshatra getNakshatra() {
        return nakshatra;
    }

    public void setNakshatra(Nakshatra nakshatra) {
        this.nakshatra = nakshatra;
    }

    public Nakshatra getSkippedNakshatra() {
        return skippedNakshatra;
    }

    public void setSkippedNakshatra(Nakshatra skippedNakshatra) {
        this.skippedNakshatra = skippedNakshatra;
    }

    public Yoga getYoga() {
        return yoga;
    }

    public void setYoga(Yoga yoga) {
        this.yoga = yoga;
    }

    public Yoga getSkippedYoga() {
        return skippedYoga;
    }

    public void setSkippedYoga(Yoga skippedYoga) {
        this.skippedYoga = skippedYoga;
    }

    public List<Karan> getKaranList() {
        return karanList;
    }

    public void setKaranList(List<Karan> karanList) {
        this.karanList = karanList;
    }

    public Rashi getChandraRashi() {
        return chandraRashi;
    }

    public void setChandraRashi(Rashi chandraRashi) {
        this.chandraRashi = chandraRashi;
    }

    public void setRashiSurya(int rashiSurya) {
        this.rashiSurya = rashiSurya;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setFullPanchanga(boolean fullPanchanga) {
        this.fullPanchanga = fullPanchanga;
    }
}
