/*
 * Pairs a player name with a score, orders highscores from highest to lowest, and writes both
 * fields to a Gson JsonObject under "name" and "score".
 */
package com.ralvavan.dp.reader.model;

import com.google.gson.JsonObject;

public class Highscore implements Comparable<Highscore> {

	private String _name;
	private long _score;
	
	public Highscore() {
    }
	
	public Highscore(String name, long score) {
		_name = name;
		_score = score;
    }

	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}

	public long getScore() {
		return _score;
	}
	
	public void setScore(long score) {
		_score = score;
	}
	
	@Override
	public int compareTo(Highscore another) {  
	    // Comparing the other score against this one reverses the natural order, so sorting puts
	    // 500 before 200.
	    return (Long.valueOf(another.getScore())).compareTo(_score);	   
	}

	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		json.addProperty("name", _name);
		json.addProperty("score", _score);
		return json;
	}
	
}
