/*
 * Holds one artist record: an integer id and name, image and total_naat strings, each read and
 * written through its own getter and setter. The empty constructor and the setters let the object
 * be filled one field at a time.
 */
package com.dranonor.naats.model;

import com.google.firebase.database.i;

@i
public class Artist {
	
	private int artist_id;
	private String name;
	private String image;
	/**
	 * total_naat is a String, not a number, and is never parsed here.
	 */
	private String total_naat;
	/**
	 * Leaves artist_id at 0 and the strings null until the setters run.
	 */
	public Artist() {
		
	}
	public Artist(int artist_id, String name, String image,String total_naat) {
		this.artist_id = artist_id;
		this.name = name;
		this.image = image;
		this.total_naat=total_naat;
	}
	public int getArtist_id() {
		return artist_id;
	}
	public String getImage() {
		return image;
	}
	public String getName() {
		return name;
	}
	public String getTotal_naat() {
		return total_naat;
	}
	public void setArtist_id(int artist_id) {
		this.artist_id = artist_id;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTotal_naat(String total_naat) {
		this.total_naat = total_naat;
	}
	
}
