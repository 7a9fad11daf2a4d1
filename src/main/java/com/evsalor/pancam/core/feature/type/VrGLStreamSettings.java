/*
 * Pairs one audio format with one video format and turns the pair into a JSON string and back.
 * getMineType separately maps a codec constant to a media type string. toString stores each
 * format's own string form under the keys audio and video, and fromString reads the same keys back
 * through the formats' own fromString methods, so the two methods must keep their keys in step. On
 * a JSONException both conversions print it and return null rather than throwing.
 */
package com.evsalor.pancam.core.feature.type;

import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchCodec;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class VrGLStreamSettings {

	public final static String PAN_MINE_CODE_JPEG = "video/jpeg";
	public final static String PAN_MINE_CODE_H264 = "video/avc";
	/**
	 * RGBA and I420 share this string, so a caller holding only the result of getMineType cannot
	 * tell these two raw video layouts apart.
	 */
	public final static String PAN_MINE_CODE_RGBA = "video/raw";
	public final static String PAN_MINE_CODE_I420 = "video/raw";
	public final static String PAN_MINE_CODE_PCM = "audio/raw";
	
	private ICatchAudioFormat audioFormat;
	private ICatchVideoFormat videoFormat;
	
	
	/**
	 * Any codec outside the five cases falls to default and yields null, so callers must handle a
	 * null result.
	 */
	public static String getMineType(int codec) {
		switch (codec) {
			case ICatchCodec.ICH_CODEC_H264:
				return VrGLStreamSettings.PAN_MINE_CODE_H264;
			case ICatchCodec.ICH_CODEC_JPEG:
				return VrGLStreamSettings.PAN_MINE_CODE_JPEG;
			case ICatchCodec.ICH_CODEC_RGBA_8888:
				return VrGLStreamSettings.PAN_MINE_CODE_RGBA;
			case ICatchCodec.ICH_CODEC_YUV_I420:
				return VrGLStreamSettings.PAN_MINE_CODE_I420;
			case ICatchCodec.ICH_CODEC_PCM:
				return VrGLStreamSettings.PAN_MINE_CODE_PCM;
			default:
				break;
		}

		return null;
	}
	
	public VrGLStreamSettings () {
		this.audioFormat = new ICatchAudioFormat(ICatchCodec.ICH_CODEC_PCM, 44100, 2, 16);
		this.videoFormat = new ICatchVideoFormat(ICatchCodec.ICH_CODEC_H264, 1920, 1080, 30);
	}
	
	public VrGLStreamSettings (ICatchAudioFormat audioFormat, ICatchVideoFormat videoFormat) {
		this.audioFormat = audioFormat;
		this.videoFormat = videoFormat;
	}

	public ICatchAudioFormat getAudioFormat() {
		return audioFormat;
	}

	public void setAudioFormat(ICatchAudioFormat audioFormat) {
		this.audioFormat = audioFormat;
	}

	public ICatchVideoFormat getVideoFormat() {
		return videoFormat;
	}

	public void setVideoFormat(ICatchVideoFormat videoFormat) {
		this.videoFormat = videoFormat;
	}
	
	@Override
	public String toString() {
		try {
			JSONObject jsonObject = new JSONObject();
			// Both formats must be non-null here: a null set through the constructor or a setter
			// throws NullPointerException, which the JSONException handler does not catch.
			jsonObject.put("audio", audioFormat.toString());
			jsonObject.put("video", videoFormat.toString());
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	public static VrGLStreamSettings fromString(final String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			// A missing audio or video key throws JSONException, and the method then returns null
			// rather than a partial object.
			ICatchVideoFormat videoFormat = ICatchVideoFormat.fromString(jsonObject.getString("video"));
			ICatchAudioFormat audioFormat = ICatchAudioFormat.fromString(jsonObject.getString("audio"));
			return new VrGLStreamSettings(audioFormat, videoFormat);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	
}
