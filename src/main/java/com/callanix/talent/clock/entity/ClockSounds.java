package com.callanix.talent.clock.entity;

import android.content.Context;
import android.os.Environment;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.FileUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Defined the clock sounds field <br>
 * <br>
 * 闹钟的所有默认声音 <br>
 */
public class ClockSounds {
	
	/** 闹铃声音未下载 */
	public static final String CLOCK_SOUND_NOT_DOWNLOADED = "未下载";
	
	/**
	 * Get the sound's dispaly names <br>
	 * 获取所有声音的显示名称的集合
	 * @return 所有默认声音显示名称的集合
	 */
	public static List<String> getDefaultSoundNameList(){
		List<String> soundNameList = new ArrayList<String>();
		Context cxt = ZalveDorApp.getContext();
		String[] clockSoundAndPathArray = cxt.getResources().getStringArray(R.array.clock_sound_effect_and_file_name);
		for(int i=0; i < clockSoundAndPathArray.length; i++){
			// Each array entry must be "stringTag|fileName"; entries that do not split into
			// exactly two parts are skipped in every lookup below.
			String[] item = StrUtils.split(clockSoundAndPathArray[i], '|');
			if(item.length == 2){
				
				int soundNameResId = ZalveDorApp.stringXmlTagToResID(item[0]);
				String recordSoundName = ZalveDorApp.getStringByResId(soundNameResId);
				
				soundNameList.add(recordSoundName);
			}
		}
		
		return soundNameList;
	}
	
	/**
	 * 根据声音的显示名称,获取声音的文件名 <br>
	 * 默认声音定义在资源数组之中,格式为: soundNameStringTag|soundFileNameWithFileNameExtension</br>
	 * 声音文件名带有文件后缀名 <br>
	 * @param soundDisplayName 声音对应的显示名称
	 * @return 默认声音文件名(有后缀名), 找不到时返回空字符串
	 */
	public static String getSoundFileNameByDisplayName(String soundDisplayName){
		Context cxt = ZalveDorApp.getContext();
		String[] clockSoundAndPathArray = cxt.getResources().getStringArray(R.array.clock_sound_effect_and_file_name);
		for(int i=0; i < clockSoundAndPathArray.length; i++){
			String[] item = StrUtils.split(clockSoundAndPathArray[i], '|');
			if(item.length == 2){
				
				int soundNameResId = ZalveDorApp.stringXmlTagToResID(item[0]);
				String recordSoundName = ZalveDorApp.getStringByResId(soundNameResId);
				
				// The stored name is lowercased with the default locale but the argument with
				// toLowerCase(), so the two can differ under some locales; a null argument throws
				// here, and an unmatched name falls through to the empty string.
				if(recordSoundName.toLowerCase(Locale.getDefault()).equals(soundDisplayName.toLowerCase())){
					return item[1];
				}
			}
		}
		
		return "";
	}
	
	/**
	 * 根据声音的显示名称,获取声音在项目中的resource ID <br>
	 * @param soundDisplayName 声音对应的显示名称
	 * @return 声音的资源ID
	 */
	public static int getSoundRecourseIDByDisplayName(String soundDisplayName){
		String fileNameWithExtention = ClockSounds.getSoundFileNameByDisplayName(soundDisplayName);
		
		// An unknown display name gives an empty file name, which is passed on unchanged; callers
		// treat a result of zero or below as "not packaged in the APK".
		return ZalveDorApp.soundPathToResID(getFileNameNoFileNameExtension(fileNameWithExtention));
	}
	
	/**
	 * 根据声音的文件名,获取声音文件的显示名 <br>
	 * <br>
	 * 如果文件名不在默认声音列表中,返回CLOCK_SOUND_NOT_DOWNLOADED
	 * If the file name is not in the default sound list, return CLOCK_SOUND_NOT_DOWNLOADED <br>
	 * 
	 * @param soundFileName 声音的文件名
	 * @return 声音的显示名
	 */
	public static String getSoundDisplayNameByFileName(String soundFileName){
		String fileNameNoFileNameExtension = getFileNameNoFileNameExtension(soundFileName);
		
		Context cxt = ZalveDorApp.getContext();
		String[] clockSoundAndPathArray = cxt.getResources().getStringArray(R.array.clock_sound_effect_and_file_name);
		for(int i=0; i < clockSoundAndPathArray.length; i++){
			String[] item = StrUtils.split(clockSoundAndPathArray[i], '|');
			if(item.length == 2){
				String recordSoundName = item[1];
				// Both sides are compared without extension and in lower case, so "Ring.MP3"
				// matches an entry "ring.ogg".
				if(getFileNameNoFileNameExtension(recordSoundName).equals(fileNameNoFileNameExtension)){
					return ZalveDorApp.getStringByResStringTag(item[0]);
				}
			}
		}
		
		// Returned for any file name absent from the resource array, including user files.
		return ClockSounds.CLOCK_SOUND_NOT_DOWNLOADED;
	}
	
	/**
	 * 获取default sound在项目中的显示名称 <br>
	 * @return 默认声音的显示名称
	 */
	public static String getDefaultSoundName(){
		return ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_clock);
	}
	
	/**
	 * Get the sound file's name without extension <br>
	 * 
	 * 获取没有后缀的声音文件名
	 * @param soundNameWithExtension 带有后缀的声音文件名
	 * @return 不含后缀名的小写声音文件名, 当没有后缀名的时候返回其本身的小写形式
	 */
	public static String getFileNameNoFileNameExtension(String soundNameWithExtension){
		int indexOfPoint = -1;
		try{
			// A null name makes indexOf throw; the exception is swallowed, but the substring and
			// toLowerCase calls below would still fail on null.
			indexOfPoint = soundNameWithExtension.indexOf(".");
		}catch(Exception e){
		}
		
		String fileNameNoFileNameExtension = soundNameWithExtension;
		if(indexOfPoint != -1){
			// Cuts at the first dot, so "a.b.mp3" becomes "a", not "a.b".
			fileNameNoFileNameExtension = soundNameWithExtension.substring(0, indexOfPoint);
		}
		
		return fileNameNoFileNameExtension.toLowerCase();
	}
	
	/**
	 * Check whether the default sound file exists in APK or Mobile device's SDcard. <br>
	 * <br>
	 * 检测默认声音是否存在项目或者SD卡中. <br>
	 *  
	 * @param soundDisplayName 声音在项目中的显示名
	 * @return 是否存在于项目或SD卡中
	 */
	public static boolean isDefaultSoundsExistInProjectOrSDcard(String soundDisplayName){
		boolean result = true;
		
		//The 'silent' sound needs no file and always counts as existing.
		if(!ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_silent).equals(soundDisplayName)){
			int soundId = getSoundRecourseIDByDisplayName(soundDisplayName);
			// Only sounds without a packaged resource are looked for on the SD card, so a packaged
			// sound counts as present even if the card is missing.
			if(soundId <= 0){
				String soundFileName = getSoundFileNameByDisplayName(soundDisplayName);
				result = ClockSounds.hasSoundInSDcard(soundFileName);
			}
		}
		
		return result;
	}
	
	/**
	 * Check whether the default sound file exists in application package directory. <br>
	 * <br>
	 * 检测默认声音是否存在项目中. <br>
	 *  
	 * @param soundDisplayName 声音在项目中的显示名
	 * @return 是否存在于项目中
	 */
	public static boolean hasSoundInProject(String soundDisplayName){
		boolean result = true;
		
		//The 'silent' sound needs no file and always counts as existing.
		if(!ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_silent).equals(soundDisplayName)){
			int soundId = getSoundRecourseIDByDisplayName(soundDisplayName);
			if(soundId <= 0)
				result = false;
		}
		
		return result;
	}
	
	/**
	 * Check whether the default sound file exists in mobile device SDcard. <br>
	 * 检测默认声音是否存在SD卡 <br>  
	 * @param soundFileName 声音的文件名
	 * @return 是否存在于SD卡中
	 */
	public static boolean hasSoundInSDcard(String soundFileName){
		boolean result = false;

		//"silent.mid" needs no download
		if("silent.mid".equals(soundFileName)){
			result = true;
		}else{
			try {
				// An empty name or an unmounted card yields false without touching the file
				// system; any exception while checking also leaves false.
				if (!StrUtils.isEmpty(soundFileName) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					//The sound file exist in SDcard
					String path = ZalveDorApp.DIR_CLOCK_SOUNDS + soundFileName;
					result = FileUtils.exists(path);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
