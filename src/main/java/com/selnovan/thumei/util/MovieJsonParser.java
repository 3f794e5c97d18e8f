/*
 * Turns server JSON into Movie lists and banner Tasks. Movie fields come from id, title, cover and
 * plog, while each movie's rating string is generated at random, not read. parseMovies and
 * parseBanners go on only when the top-level "c" is 200, and parseCategories does not check it. A
 * JSONException stops parsing and returns what was finished so far.
 */
package com.selnovan.thumei.util;

import com.selnovan.thumei.Activity.HomePage.Bean.Movie;
import com.selnovan.thumei.Source.advertisement.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieJsonParser {


	/**
	 * Expects d.category to be an array of objects holding name and result. Categories go into a
	 * HashMap, so their order is lost and a repeated name keeps only the last list. A category
	 * that fails partway is never put.
	 */
	public static Map<String, List<Movie>> parseCategories(String json) {
		Map<String, List<Movie>> categories = new HashMap<String, List<Movie>>();
		List<Movie> singleCategory;
		String categoryName;
		Movie movie;
		try {
			JSONObject root = new JSONObject(json);
			JSONObject d = root.getJSONObject("d");
			JSONArray categoryArray = d.getJSONArray("category");
			int ratingWhole = 0;
			int ratingTenth = 0;
			Random random = new Random();
			for (int i = 0; i < categoryArray.length(); i++) {
				JSONObject categoryObject = categoryArray.getJSONObject(i);
				singleCategory = new ArrayList<Movie>();
				categoryName = categoryObject.getString("name");
				JSONArray result = categoryObject.getJSONArray("result");
				for (int j = 0; j < result.length(); j++) {
					// nextInt(8)+2 gives 2 to 9 and nextInt(9) gives 0 to 8, so ratings run from
					// "2.0" to "9.8".
					ratingWhole = random.nextInt(8) + 2;
					ratingTenth = random.nextInt(9);
					movie = new Movie();
					JSONObject singleMovie = result.getJSONObject(j);
					movie._id = singleMovie.getInt("id");
					movie.title = singleMovie.getString("title");
					movie.iconurl = singleMovie.getString("cover");
					movie.actors = singleMovie.getString("plog");
					movie.pingfen = String.valueOf(ratingWhole) + "." + String.valueOf(ratingTenth);
					singleCategory.add(movie);
				}

				categories.put(categoryName, singleCategory);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categories;
	}

	public static List<Movie> parseMovies(String json) {
		List<Movie> movies = new ArrayList<Movie>();
		try {
			Movie movie;
			JSONObject root = new JSONObject(json);
			int statusCode = root.getInt("c");
			// Any other status returns an empty list. After an error, the movies added before it
			// are kept.
			if (statusCode == 200) {
				JSONArray result = root.getJSONObject("d").getJSONArray("result");
				int ratingWhole = 0;
				int ratingTenth = 0;
				Random random = new Random();
				for (int i = 0; i < result.length(); i++) {
					ratingWhole = random.nextInt(8) + 2;
					ratingTenth = random.nextInt(9);
					movie = new Movie();
					JSONObject movieJson = result.getJSONObject(i);
					movie.iconurl = movieJson.getString("cover");
					movie.title = movieJson.getString("title");
					movie._id = movieJson.getInt("id");
					movie.actors = movieJson.getString("plog");
					movie.pingfen = String.valueOf(ratingWhole) + "." + String.valueOf(ratingTenth);
					movies.add(movie);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return movies;
	}


	public static List<Task> parseBanners(String json) {
		List<Task> bannerConfAdvertisementList = new ArrayList<Task>();
		try {
			JSONObject root = new JSONObject(json);
			int statusCode = root.getInt("c");
			if (statusCode == 200) {
				JSONObject data = root.getJSONObject("d");
				JSONArray banner = data.getJSONArray("banner");
				// Hands the array to GsonUtils.fromJsonList, whose runtime exceptions are not
				// JSONException and so are not caught here.
				bannerConfAdvertisementList = GsonUtils.fromJsonList(banner.toString(), Task.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bannerConfAdvertisementList;
	}
}
