/*
 * Plain holder of a type, a URL, a check flag and a resource id; both strings start empty, not
 * null.
 */
package com.selnovan.thumei.Activity.newhomepage.bean;

public class NewType {
    public NewType() {
    }


    public String type = "";
    public String url = "";
    public boolean isCheck ;
    public int resId;
}
