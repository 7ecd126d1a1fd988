/*
 * Wraps one FFmpeg object to convert a source video file to MP4 with libx264 video and AAC audio.
 * getInstance builds the object once, and its constructor asks the library to load the FFmpeg
 * binary. The load callbacks, or a caught error, set isSupportConvert, and every conversion and
 * stopMediaConvert checks that flag first. Conversions go to ffmpeg.execute as argument arrays,
 * and results reach the caller's ExecuteBinaryResponseHandler. release stops any running command
 * and clears the instance, so the next getInstance builds and loads a fresh one.
 */
package com.lanlavia.zxufo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

/**
 * 多媒体格式转化服务类
 */

public class MediaConverter {

	/**
	 * Shared instance; release sets it back to null so getInstance creates a new one.
	 */
	private static MediaConverter instance = null;
	private FFmpeg ffmpeg;
	private String tag = "MediaConverter";
	/**
	 * Stays false until a load callback reports success, so conversions requested before then are
	 * rejected.
	 */
	private boolean isSupportConvert;
	
	private MediaConverter(Context context) {	
		ffmpeg = FFmpeg.getInstance(context);
		loadFFmpegBinary();
	}
	
	public static MediaConverter getInstance(Context c){
		if (instance == null){
			// The second null check inside the lock stops two threads that both saw null from each
			// building an instance.
			synchronized (MediaConverter.class) {
				if (instance == null) {
					instance = new MediaConverter(c);
				}
			}
		}
		
		return instance;
	}
	
	private void loadFFmpegBinary() {
		try {
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

				@Override
				public void onFailure() {
					isSupportConvert = false;
					Logger.e(tag,"device not support ffmpeg converter");
				}

				@Override
				public void onSuccess() {
					isSupportConvert = true;
					Logger.e(tag,"device onSuccess support ffmpeg converter");
				}
			});
		} catch (FFmpegNotSupportedException e) {
			e.printStackTrace();
			isSupportConvert = false;
			Logger.e(tag,"-001- device not support ffmpeg converter");
		}
		// A native part the library can't load (LinkageError) also means the converter is unsupported.
		catch (Exception | LinkageError e){
			e.printStackTrace();
			isSupportConvert = false;
			Logger.e(tag,"-002- device not support ffmpeg converter");
		}
	}

	public boolean isSupportConvert() {
		return isSupportConvert;
	}

	/**
	 * 多媒体文件格式转化,原格式avi,输出mp4,保持原分辨率
	 * 
	 * @param srcPath
	 * @param dstPath
	 * @param mediaConvertListener
	 * @throws com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
	 */
	public void convertAvi2Mp4(String srcPath, String dstPath,
			ExecuteBinaryResponseHandler mediaConvertListener) throws FFmpegCommandAlreadyRunningException{
		
		// Rejects with only a log line when the binary isn't loaded or either path is null or
		// empty; the listener gets no callback then.
		if (!isSupportConvert() || TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)){
			Logger.e(tag, "coverter is not support");
			return;
		}
		
		File file = new File(srcPath);
		// A missing path or a directory is logged and skipped, also without notifying the
		// listener.
		if (file.exists() && file.isFile()){
			// An argument list, so a path containing a space stays one argument.
			String[] commands = {"-i", srcPath,
					"-f", "mp4", "-vcodec", "libx264", "-preset", "ultrafast", "-profile:v", "main", "-acodec", "aac", "-crf", "28", dstPath};
			// Running while another command is active raises FFmpegCommandAlreadyRunningException
			// to the caller.
			ffmpeg.execute(commands, mediaConvertListener);
		}else{
			Logger.e(tag, "file not exist");
		}
	}

	/**
	 * 多媒体文件格式转化,原格式avi,输出mp4
	 *
	 * @param srcPath
	 * @param dstPath
	 * @param resolution  2:1280*720  3:1920*1080  其他:保持原分辨率
	 * @param processListener
	 * @throws com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
	 */
	public void convertAvi2Mp4(String srcPath, String dstPath, int resolution,
							   ExecuteBinaryResponseHandler processListener) throws FFmpegCommandAlreadyRunningException{

		if (!isSupportConvert() || TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)){
			Logger.e(tag, "coverter is not support");
			return;
		}

		File file = new File(srcPath);
		if (file.exists() && file.isFile()){
			String[] commands;

			// Case 2 adds -s 1280*720 and case 3 adds -s 1920*1080; cases 1, 0 and any other value
			// build the same arguments as the two-path overload, keeping the source size.
			switch (resolution){
				case 1:
					commands = new String[]{"-i", srcPath,
							"-f", "mp4", "-vcodec", "libx264", "-preset", "ultrafast", "-profile:v", "main", "-acodec", "aac", "-crf", "28", dstPath};
					break;
				case 2:
					commands = new String[]{"-i", srcPath,
							"-f", "mp4", "-vcodec", "libx264", "-s", "1280*720", "-preset", "ultrafast", "-profile:v", "main", "-acodec", "aac", "-crf", "28", dstPath};
					break;
				case 3:
					commands = new String[]{"-i", srcPath,
							"-f", "mp4", "-vcodec", "libx264", "-s", "1920*1080", "-preset", "ultrafast", "-profile:v", "main", "-acodec", "aac", "-crf", "28", dstPath};
					break;
				case 0:
				default:
					commands = new String[]{"-i", srcPath,
							"-f", "mp4", "-vcodec", "libx264", "-preset", "ultrafast", "-profile:v", "main", "-acodec", "aac", "-crf", "28", dstPath};
					break;
			}

			// An argument list, so a path containing a space stays one argument.
			ffmpeg.execute(commands, processListener);
		}else{
			Logger.e(tag, "file not exist");
		}
	}

	public boolean stopMediaConvert(){
		// Returns true only when a command was running and the library reports it killed; false
		// when unsupported, released or idle.
		if (isSupportConvert() && ffmpeg != null && ffmpeg.isFFmpegCommandRunning()){
			if (ffmpeg.killRunningProcesses()){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}
	
	public void release(){		
		stopMediaConvert();
		// After this, stopMediaConvert on this object returns false because ffmpeg is null.
		ffmpeg = null;
		instance = null;
	}

}
