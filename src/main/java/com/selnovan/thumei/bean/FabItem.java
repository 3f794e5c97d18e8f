/*
 * Plain holder pairing a type label with an image URL string.
 */
package com.selnovan.thumei.bean;

public class FabItem {
    public String type;
    public String imgurl;

}
