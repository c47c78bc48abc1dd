/*
 * Plain data holder for a number, a URL and a code, each with a getter and a setter.
 */
package com.telvira.umthink.sql;

public class Welconme {

    private int Welconme_no=0;

    private String Welconme_Url=null;

    private int Welconme_code=0;

    /**
     * The no-argument constructor leaves the defaults: 0, null and 0.
     */
    public Welconme() {}

    public Welconme(int Welconme_no,String Welconme_Url, int Welconme_code) {
        this.Welconme_no = Welconme_no;
        this.Welconme_Url = Welconme_Url;
        this.Welconme_code = Welconme_code;
    }

    public int getWelconme_no() {
        return Welconme_no;
    }

    public void setWelconme_no(int Welconme_no) {
        this.Welconme_no = Welconme_no;
    }

    public String getWelconme_Url() {
        return Welconme_Url;
    }

    public void setWelconme_Url(String Welconme_Url) {
        this.Welconme_Url = Welconme_Url;
    }

    public int getWelconme_code() {
        return Welconme_code;
    }

    public void setWelconme_code(int Welconme_code) {
        this.Welconme_code = Welconme_code;
    }
}
