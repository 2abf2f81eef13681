/*
 * Builds stock audio records from two sources, a Parse backend object or a nested map of track
 * data, and exposes them through getters, with only spotifyId settable afterwards. Both factories
 * fill title, preview URL, countries, artists, external id and thumbnails, and turn absent lists
 * into empty arrays, so arrays built by either factory are never null. Only the ParseObject path
 * fills the stock_analysis map. Thumbnails are a nested value type read from JSON or from map
 * entries.
 */
package com.pelmetia.data.entities;

import com.parse.ParseObject;
import com.syleto.utils.IdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParseStockAudio {
	public static class ParseStockAudioThumbnail {
		private int width;
		private int height;
		private String url;
		
		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * Reads width, height and url with the strict JSONObject getters, so a missing or mistyped
		 * key throws JSONException instead of leaving a default.
		 */
		public static ParseStockAudioThumbnail from(JSONObject jsonObject) throws JSONException {
			ParseStockAudioThumbnail thumbnail = new ParseStockAudioThumbnail();
			thumbnail.setWidth(jsonObject.getInt("width"));
			thumbnail.setHeight(jsonObject.getInt("height"));
			thumbnail.setUrl(jsonObject.getString("url"));
			
			return thumbnail;
		}
	}
	
	/**
	 * Maps Parse columns one to one: preview_url, title, countries, artists, spotifyId, images and
	 * stock_analysis, while the Parse object id becomes id.
	 */
	public static ParseStockAudio from(ParseObject stockAudioParseObject) {
		ParseStockAudio stockAudio = new ParseStockAudio();
		stockAudio.id = stockAudioParseObject.getObjectId();
		stockAudio.previewUrl = stockAudioParseObject.getString("preview_url");
		stockAudio.title = stockAudioParseObject.getString("title");
		stockAudio.countries = stockAudioParseObject.get("countries") != null ? ((List<String>)stockAudioParseObject.get("countries")).toArray(new String[0]) : new String[0];
		stockAudio.artists = stockAudioParseObject.get("artists") != null ? ((List<String>)stockAudioParseObject.get("artists")).toArray(new String[0]) : new String[0];
		stockAudio.spotifyId = stockAudioParseObject.getString("spotifyId");
		List<ParseStockAudioThumbnail> thumbnails = new ArrayList<ParseStockAudioThumbnail>();
		if(stockAudioParseObject.get("images") != null) {
			// A JSONException ends the image loop but keeps the thumbnails parsed before it, so a
			// bad third entry still leaves two thumbnails.
			try {
				JSONArray images = stockAudioParseObject.getJSONArray("images");
				for(int ii = 0; ii < images.length(); ++ii) {
					JSONObject image = images.optJSONObject(ii);
					thumbnails.add(ParseStockAudioThumbnail.from(image));
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		stockAudio.thumbnails = thumbnails.toArray(new ParseStockAudioThumbnail[0]);

		Map<String, Object> stockAnalysis = (Map<String, Object>) stockAudioParseObject.get("stock_analysis");
		// putAll copies the entries into this instance's own map, so a missing stock_analysis
		// column leaves the map empty rather than null.
		stockAudio.stockAnalysis.putAll(stockAnalysis != null ? stockAnalysis : new HashMap<String, Object>());

		return stockAudio;
	}
	
	/**
	 * Reads a track-shaped map: "name" becomes title, "available_markets" becomes countries, and
	 * each artist entry's "name" is collected in order. The map's "id" goes to spotifyId, while id
	 * comes from IdGenerator. stock_analysis is not read here, so the analysis map stays empty.
	 */
	public static ParseStockAudio from(Map<String, Object> stockAudioMap) {
		ParseStockAudio stockAudio = new ParseStockAudio();
		stockAudio.id = IdGenerator.getNextValue();
		stockAudio.previewUrl = (String)stockAudioMap.get("preview_url");
		stockAudio.title = (String)stockAudioMap.get("name");
		stockAudio.countries = stockAudioMap.get("available_markets") != null ? ((List<String>)stockAudioMap.get("available_markets")).toArray(new String[0]) : new String[0];
		List<String> artists = new ArrayList<String>();
		if(stockAudioMap.get("artists") != null) {
			for(Map<String, Object> artist : (List<Map<String, Object>>)stockAudioMap.get("artists")) {
				artists.add((String)artist.get("name"));
			}
		}
		stockAudio.artists = artists.toArray(new String[0]);
		stockAudio.spotifyId = (String)stockAudioMap.get("id");
		List<ParseStockAudioThumbnail> thumbnails = new ArrayList<ParseStockAudioThumbnail>();
		// The map must hold an "album" map, and only its "images" list may be absent; each image
		// needs integer height and width, because the casts unbox them.
		if(((Map<String, Object>)stockAudioMap.get("album")).get("images") != null) {
			for(Map<String, Object> image : ((List<Map<String, Object>>)((Map<String, Object>)stockAudioMap.get("album")).get("images"))) {
				ParseStockAudioThumbnail thumbnail = new ParseStockAudioThumbnail();
				thumbnail.setHeight((Integer)image.get("height"));
				thumbnail.setWidth((Integer)image.get("width"));
				thumbnail.setUrl((String)image.get("url"));
				
				thumbnails.add(thumbnail);
			}
		}
		stockAudio.thumbnails = thumbnails.toArray(new ParseStockAudioThumbnail[0]);
		
		return stockAudio;
	}
	
	private String previewUrl;
	private String title;
	private String[] countries;
	private String[] artists;
	private ParseStockAudioThumbnail[] thumbnails;
	private String spotifyId;
	private String id;
	private Map<String, Object> stockAnalysis = new HashMap<>();
	
	public String getPreviewUrl() {
		return previewUrl;
	}
	
	public String getTitle() {
		return title;
	}

	public String[] getCountries() {
		return countries;
	}

	public String[] getArtists() {
		return artists;
	}

	public ParseStockAudioThumbnail[] getThumbnails() {
		return thumbnails;
	}
	
	public String getSpotifyId() {
		return spotifyId;
	}

	public void setSpotifyId(String spotifyId) {
		this.spotifyId = spotifyId;
	}

	public String getId() {
		return id;
	}

	public Map<String, Object> getStockAnalysis() {
		return stockAnalysis;
	}
}
