/*
 * Process-wide singleton that takes DLNA renderer callbacks and forwards each one to either a
 * standard listener or a QPlay listener. The URI given to SetAVTransportURI picks the mode: a
 * "qplay:" URI selects QPlay, any other valid URI selects standard, and an invalid one selects
 * NONE. Play, Seek, Stop and the playback-state callbacks follow that mode. Volume, mute, Next,
 * Previous, Pause and SetNextAVTransportURI always go to the standard listener, and SetPlayMode
 * always goes to the QPlay listener. Listeners and controllers are supplied through setters, and
 * both listeners are used without null checks.
 */
package com.landerel.dlna;

import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.DlnaMediaModel;
import com.norlelor.android.dlna.sdk.mediarenderer.StandardDLNAListener;
import com.landerel.gala.qimo.impl.QPlayController;
import com.landerel.gala.qimo.impl.StandardDLNAController;
import com.landerel.qplay.QPlayListenerImpl;

public class DLNAListenerHandler implements StandardDLNAListener {
	private StandardDLNAListenerImpl mStandardDLNAListener;
	private StandardDLNAController mDLNAController;
	private QPlayListenerImpl mQPlayListener;
	private QPlayController mQPlayController;
	private static DLNAListenerHandler mInstance = null;

	/**
	 * Starts as StandardDLNA, so standard-mode callbacks reach the standard listener before any
	 * URI has been set.
	 */
	private DLNAMode mode = DLNAMode.StandardDLNA;

	enum DLNAMode {
		StandardDLNA,
		QPlay,
		NONE
	}

	private DLNAListenerHandler(){

	}

	public synchronized static DLNAListenerHandler getInstance(){
		if(mInstance == null){
			mInstance = new DLNAListenerHandler();
		}
		return mInstance;
	}

	/**
	 * Hands over whatever controller is stored at this moment, so setDLNAController has to run
	 * first or the listener receives null.
	 */
	public void setStandardDLNAListener(StandardDLNAListenerImpl standardDLNAListener){
		mStandardDLNAListener = standardDLNAListener;
		standardDLNAListener.setController(mDLNAController);
	}

	public void setDLNAController(StandardDLNAController controller) {
		mDLNAController = controller;
	}

	/**
	 * As with the standard listener, setQPlayController has to run first, or the listener gets a
	 * null controller.
	 */
	public void setQPlayDLNAListener(QPlayListenerImpl qPlayListener) {
		this.mQPlayListener = qPlayListener;
		mQPlayListener.setController(mQPlayController);
	}

	public void setQPlayController(QPlayController controller) {
		mQPlayController = controller;
	}

	@Override
	public boolean GetMute(int id, String channel) {
		return mStandardDLNAListener.GetMute(id, channel);
	}

	@Override
	public int GetVolume(int id, String channel) {
		return mStandardDLNAListener.GetVolume(id, channel);
	}

	@Override
	public void Next(int id) {
		mStandardDLNAListener.Next(id);

	}

	@Override
	public void Pause(int id) {
		mStandardDLNAListener.Pause(id);
	}

	@Override
	public void Play(int id, String speed) {
		// In NONE mode, after an invalid URI, neither listener is called and the request is
		// dropped.
		if(mode == DLNAMode.StandardDLNA){
			mStandardDLNAListener.Play(id, speed);
		}else if(mode == DLNAMode.QPlay){
			mQPlayListener.Play(id, speed);
		}
	}

	@Override
	public void Previous(int id) {
		mStandardDLNAListener.Previous(id);
	}

	@Override
	public void Seek(int id, int unit, String position) {
		if(mode == DLNAMode.StandardDLNA){
			mStandardDLNAListener.Seek(id, unit, position);
		}else if(mode == DLNAMode.QPlay){
			mQPlayListener.Seek(id, unit, position);
		}
	}

	@Override
	public void SetAVTransportURI(int id, String uri,
			DlnaMediaModel model) {
		// A null URI or one shorter than two characters, such as "a", is rejected, and the QPlay
		// listener is the only one told about it.
		if (uri == null || uri.length() < 2) {
			Log.e("DLNAListener", "url = " + uri + ", it's invalid...");
			mQPlayListener.onURIInvalid();
			mode = DLNAMode.NONE;
			return;
		}
		// The listener that loses control is told through switchDLNAMode, so only one side keeps
		// playing.
		if(uri.startsWith("qplay:")){
			mode = DLNAMode.QPlay;
			mQPlayListener.SetAVTransportURI(id, uri, model);
			mStandardDLNAListener.switchDLNAMode();
		}else{
			mode = DLNAMode.StandardDLNA;
			mStandardDLNAListener.SetAVTransportURI(id, uri, model);
			mQPlayListener.switchDLNAMode();
		}
	}

	@Override
	public void SetMute(int id, String channel, boolean desiredMute) {
		mStandardDLNAListener.SetMute(id, channel, desiredMute);
	}

	@Override
	public void SetNextAVTransportURI(int id, String uri,
			DlnaMediaModel model) {
		mStandardDLNAListener.SetNextAVTransportURI(id, uri, model);
	}

	@Override
	public void SetPlayMode(int id, String playMode) {
		mQPlayListener.SetPlayMode(id,playMode);
	}

	@Override
	public void SetVolume(int id, String channel, int desiredVolume) {
		mStandardDLNAListener.SetVolume(id, channel, desiredVolume);
	}

	@Override
	public void Stop(int id) {
		if(mode == DLNAMode.StandardDLNA){
			mStandardDLNAListener.Stop(id);
		}else if(mode == DLNAMode.QPlay){
			mQPlayListener.Stop(id);
		}
	}

	/**
	 * Every mode other than StandardDLNA, including NONE, goes to the QPlay listener here.
	 */
	public void onPlaying(){
		if(mode == DLNAMode.StandardDLNA){
			mStandardDLNAListener.onPlaying();
		}else{
			mQPlayListener.onPlaying();
		}
	}

	public void onPaused(){
		if(mode == DLNAMode.StandardDLNA){
			mStandardDLNAListener.onPaused();
		}else{
			mQPlayListener.onPaused();
		}

	}

	public void onStoped(){
		if(mode == DLNAMode.StandardDLNA){
			mStandardDLNAListener.onStoped();
		}else{
			mQPlayListener.onStoped();
		}
	}

	/**
	 * Unlike onStoped, this stop reaches the standard listener only while standard mode is active
	 * and does nothing otherwise.
	 */
	public void onStopDLNA(){
		if(mode == DLNAMode.StandardDLNA){
			mStandardDLNAListener.onStoped();
		}
	}

	public void onStopQplay(){
		if(mode == DLNAMode.QPlay){
			mQPlayListener.onStoped();
		}
	}

	/**
	 * Only QPlay has a continue callback, so in the other modes this does nothing.
	 */
	public void onContinued() {
		if(mode == DLNAMode.QPlay){
			mQPlayListener.audioContinued();
		}
	}

}
