/*
 * Notification preferences held as flags that all start enabled, plus an integer mode starting at
 * 0. isRingerAudible combines the alert flag with the device ringer state read through Android's
 * AudioManager.
 */
package com.pelvomex.officemessenger.projectlib.model.notification;

import android.content.Context;
import android.media.AudioManager;

/**
 * 알림 설정
 */
public class NotificationSettings {
	
	/**
	 * 헤드업 노티피케이션 표시 설정
	 */
	private boolean banner = true;

	/**
	 * 사운드 설정
	 */
	private boolean sound = true;
	
	/**
	 * 진동 설정
	 */
	private boolean vibration = true;
	
	/**
	 * Blink LED
	 */
	private boolean led = true;

	/**
	 * 메시지 내용 표시
	 */
	private boolean preview = true;
	
	private boolean popup = true;

	/**
	 * 직접답장 노출 설정
	 */
	private boolean reply = true;

	/**
	 * 알림만 받기 모드
	 */
	private boolean alert = true;
	
	/**
	 * 알림기능 해제 모드
	 */
	private int mode = 0;

	public int getMode() {
		return mode;
	}

	public boolean isBanner() {
		return banner;
	}

	public boolean isLed() {
		return led;
	}

	public boolean isPopup() {
		return popup;
	}

	public boolean isReply() {
		return reply;
	}

	public boolean isSound() {
		return sound;
	}
	
	
	/**
	 * Returns true only when alert is on and the ringer is not silent, so vibrate mode counts as
	 * audible. Example: alert on with the ringer in vibrate mode gives true, while alert off gives
	 * false without consulting the AudioManager.
	 */
	public boolean isRingerAudible(Context context) {
		if (isAlert() == false)
			return false;

		AudioManager am = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		// A missing AudioManager is treated as not audible.
		if (am == null)
			return false;
		else if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
			return false;
		return true;
	}
	
	public boolean isAlert(){
		return alert;
	}
	
	/**
	 * 메시지 내용 노출 여부를 반환
	 */
	public boolean isPreview() {
		return preview;
	}

	public boolean isVibration() {
		return vibration;
	}

	public void setAlert(boolean alert) {
		this.alert = alert;
	}

	public void setBanner(boolean banner) {
		this.banner = banner;
	}

	public void setLed(boolean led) {
		this.led = led;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPopup(boolean popup) {
		this.popup = popup;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public void setReply(boolean reply) {
		this.reply = reply;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	public void setVibration(boolean vibration) {
		this.vibration = vibration;
	}
}
