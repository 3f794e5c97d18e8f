/*
 * Plain data holder for a movie entry; the constructor sets the strings to empty and _id to -1,
 * leaving pingfen null and type 0.
 */
package com.selnovan.thumei.Activity.HomePage.Bean;

public class Movie {

	public String pingfen;
	
	public int type;
	public int _id;
	public String title;
	public String iconurl;
    public String actors;
	public String playurl;

	public String tuijian;

    public Movie(){
    	playurl = "";
    	iconurl = "";
    	tuijian = "";
    	title = "";
    	_id = -1;
        actors = "";
    }
}
