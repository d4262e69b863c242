/*
 * Holds one banner entry read from a JSON object. The constructor copies six string fields, and
 * plain getters and setters expose them. Being Serializable, a whole entry can be written out and
 * read back as one object.
 */
package com.zalratec;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告条数据单元
 */
public class BannerItem implements Serializable {

	private static final long serialVersionUID = -5203322644203701003L;

	/**
	 * Each of the six keys must be present, or getString throws JSONException and no item is
	 * built. The key action_url goes into actUrl and img_url into imgUrl.
	 */
	public BannerItem(JSONObject json) throws JSONException {
		this.id = json.getString("id");
		this.title = json.getString("title");
		this.type = json.getString("type");
		this.actUrl = json.getString("action_url");
		this.imgUrl = json.getString("img_url");
		this.param = json.getString("param");
	}

	private String id;
	private String title;
	private String type;
	private String actUrl;
	private String imgUrl;
	private String param;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getActUrl() {
		return actUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getParam() {
		return param;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setParam(String param) {
		this.param = param;
	}

}
