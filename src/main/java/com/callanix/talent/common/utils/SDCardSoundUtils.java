/*
 * Lists every audio file the media store indexes on external storage, ordered by title, as
 * SoundFile entries holding a display name and a file path. It returns an empty list when storage
 * is not mounted or the query gives no cursor. Any exception is printed and the entries read so
 * far are returned, and the cursor is closed in finally.
 */
package com.callanix.talent.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.callanix.talent.common.entity.SoundFile;

import java.util.ArrayList;
import java.util.List;

public class SDCardSoundUtils {
	public static List<SoundFile> getAllMp3(Context context) {
		List<SoundFile> mListData = new ArrayList<SoundFile>();
		Cursor mAudioCursor = null;
		try {
			if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
				// 取得指定目录下的所有音频文件
				mAudioCursor = context.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
						null, null, MediaStore.Audio.Media.TITLE);
				if (mAudioCursor == null) {
					return mListData;
				}
				// The cursor starts before the first row, so each moveToNext, bounded by getCount,
				// reads every row exactly once.
				for (int i = 0; i < mAudioCursor.getCount(); i++) {
					mAudioCursor.moveToNext();
					int indexDisplayName = mAudioCursor
							.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);// 文件名
					int indexURL = mAudioCursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);// 文件路径
					String strDisplayName = mAudioCursor
							.getString(indexDisplayName);
					String strURL = mAudioCursor.getString(indexURL);
					SoundFile mp3File = new SoundFile(strDisplayName, strURL);
					mListData.add(mp3File);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mAudioCursor != null) {
				mAudioCursor.close();
			}
		}

		return mListData;
	}
}
