/*
 * Lets the user pick an alarm sound from three sources and returns the chosen name and path to the
 * caller. The sources are bundled sound effects, MP3 files found on the SD card, and recordings
 * exposed by an external recorder app through its content provider. Views are bound in onCreate,
 * but the intent extras are read and the starting tab is chosen only on the first onResume. The
 * choice searches the recorder list, then the SD list, then the effects for the sound that was
 * passed in. Each tab rebuilds one shared ListView adapter from its own list plus
 * mDefaultSelectedList, the single carried-over selection, which setSelectedSoundName refreshes
 * from the current adapter before every tab switch and before returning. Tapping a row previews it
 * through the SoundPlayer singleton, which is stopped on tab changes, on either title-bar button
 * and in onStop.
 */
package com.callanix.talent.view.add;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.SoundPlayer;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.entity.InstalledAppInfo;
import com.callanix.talent.common.entity.SoundFile;
import com.callanix.talent.common.utils.SDCardSoundUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.SelectSoundAdapter;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置闹钟声音类
 */
public class SetClockSoundActivity extends BaseActivity{

    //Log标志符
    public static final String LOG_TAG = "SetClockSoundActivity";

    //请求启动此Activity的传值Key
    public static final String SET_CLOCK_IS_EIDT_TEMPLATE_CLOCK_KEY = "SetClockSoundActivity.SET_CLOCK_IS_EIDT_TEMPLATE_CLOCK_KEY";
    /**
     * Senders must use this constant itself, since initData reads the preselected name only under
     * this key.
     */
    public static final String SET_CLOCK_SOUND_SELECTED_KEY = "SetClockSoundActivity.SET_CLOCK_CONTENT_SELECTED_KEY";
    public static final String SET_CLOCK_SOUND_SELECTED_URI_KEY = "SetClockSoundActivity.SET_CLOCK_SOUND_SELECTED_URI_KEY";
    public static final String SET_CLOCK_SOUND_VOLUME_KEY = "SetClockSoundActivity.SET_CLOCK_SOUND_VOLUME_KEY";

    //声音的组别
    public static final int SOUND_EFFECT_SELECTED = 1;
    /**
     * Values of mSelectedSoundType; setSoundTypeTitleText and getSoundPathUrl treat any value
     * other than 2 and 3 as the effects tab.
     */
    public static final int SOUND_FILE_SDCARD_SELECTED = 2;
    public static final int SOUND_RECORD_FROM_RECORD_TALENT_SELECTED = 3;

    //Toast显示时长
    private static final int TOAST_SHOW_TIME = 2000;

    /**
     * 获取录音返人的数据并新建内容 Start
     */
    //录音达人包名
    public static final String SOUND_RECORD_APP_PACKAGE_NAME = "com.record.talent";

    //录音达人ContentProvider的URL
    private static final String SOUND_RECORD_TALENT_CONTENT_PROVIDER =
            "content://com.record.talent.provider.recordprovider";

    //录音达人ContentProvider返回的中录音文件的KEY名称
    private static final String SOUND_RECORD_TALENT_CONTENT_PROVIDER_KEY_NAME =
            "name";

    //录音达人ContentProvider返回的中录音文件的路径
    private static final String SOUND_RECORD_TALENT_CONTENT_PROVIDER_KEY_PATH =
            "path";

    //录音达人启动的动作
    private static final String SOUND_RECORD_TALENT_OPEN_ACTION ="com.record.talent.RECORD_SOUND";

    //录音达人响应请求代码
    private static final int SOUND_RECORD_TALENT_REQUEST_CODE = 101;
    /**
     * 获取录音返人的数据并新建内容 End
     */

    //选择列表适配器
    private SelectSoundAdapter mSelectItemCheckBoxAdapter;

    //顶部标题栏
    private TitleBarView mTitleBarView;

    //声音种类标题区域
    private LinearLayout mDefaultSoundsTitleLayout;
    private LinearLayout mSoundFileTitleLayout;
    private LinearLayout mSoundRecordTitleLayout;
    private TextView mDefaultSoundsTitleTextView;
    private TextView mSoundFileTitleTextView;
    private TextView mSoundRecordTitleTextView;
    /**
     * Each tab has a header layout, a title, a bottom line and an arrow; setSoundTypeTitleText
     * toggles them together, so a new tab needs all four wired there.
     */
    private ImageView mDefaultSoundsTitleBottomLineImageView;
    private ImageView mSoundFileTitleBottomLineImageView;
    private ImageView mSoundRecordTitleBottomLineImageView;
    private ImageView mLeftUpArrowImageView;
    private ImageView mMidduleArrowImageView;
    private ImageView mRightArrowImageView;

    //声音选择列表
    private ListView mClockSoundsListView;

    //ListView使用的尾部布局
    private LinearLayout mFooterLayout;

    //屏幕上的打开录音达人的按钮
    private Button mSoundRecordTalentOpen;

    //录音达人的引导说明文字
    private TextView mSoundRecordIntroduce;

    //当前选择的声音种类
    private int mSelectedSoundType = SOUND_EFFECT_SELECTED;

    //闹钟传递过来的已经选择好的声音
    private String mSoundName = "";
    private String mSoundURI = "";
    /**
     * Preview volume, full (1.0) when the caller passes none; it is handed to every adapter and
     * re-applied to the player after each preview starts.
     */
    private float mSoundVolume = 1.0F;
    /**
     * Holds the one sound that should appear checked; every new adapter receives it, which is how
     * a choice survives switching tabs.
     */
    private ArrayList<SoundFile> mDefaultSelectedList;
    //true表示是模板闹钟
    private boolean mIsEditTemplateClock = false;

	private List<SoundFile> mSDCardSoundsList;
	/**
	 * Also assigned inside getSoundRecordTalentData itself, not only by callers that store its
	 * result.
	 */
	private List<SoundFile> mSoundRecordList;

	/**
	 * Effect names wrapped as SoundFile entries with empty paths, so effects are identified by
	 * name alone.
	 */
	private List<SoundFile> mDefaultSoundsNamesList;
	/**
	 * Keeps initData to the first onResume only; later resumes, such as returning from the
	 * recorder app, would otherwise reload the intent's sound and discard the user's current
	 * choice.
	 */
	private boolean mIsNotInitated = true;

    /**
     * Only binds views and listeners; data loading is deferred to onResume.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_clock_sound);

		initView();
	}

    @Override
	protected void onResume() {
		super.onResume();
		if(mIsNotInitated){
			initData();
			// The header styling reads mSelectedSoundType, which initData has just decided, so it
			// must follow initData.
			setSoundTypeTitleText();
			mIsNotInitated = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 101 is SOUND_RECORD_TALENT_REQUEST_CODE; a successful result is applied only while the
		// recorder tab is still active and is otherwise dropped.
		if(requestCode == 101 && resultCode == RESULT_OK) {//录音达人返回，插入收集的录音达人数据
			if(mSelectedSoundType == SOUND_RECORD_FROM_RECORD_TALENT_SELECTED) {
				//刷新录音列表
				mSoundRecordList=getSoundRecordTalentData();
				//只能选中一条声音文件，所以清空列表
				mDefaultSelectedList.clear();
                // The recorder app returns the new recording under the extras name and path; it
                // replaces the single selection so the fresh recording is shown checked.
                String soundName=data.getStringExtra("name");
                String url=data.getStringExtra("path");

                mDefaultSelectedList.add(new SoundFile(soundName,url));
				Log.v(LOG_TAG, "录音达人返回: "+" SoundName="+soundName+", Path="+url);

				// Same footer rule as setSoundTypeTitleText: with no recordings the intro shows
				// and the button carries the use-recorder text, otherwise the intro hides and the
				// button offers to add a recording.
				if(mSoundRecordList == null || (mSoundRecordList != null && mSoundRecordList.isEmpty())) {
					mSoundRecordIntroduce.setVisibility(View.VISIBLE);
					mSoundRecordTalentOpen.setText(R.string.clock_add_clock_sound_record_button_use_sound_record_talent);
				}else {
					mSoundRecordIntroduce.setVisibility(View.GONE);
					mSoundRecordTalentOpen.setText(R.string.clock_add_clock_sound_record_button_add_sound_record);
				}

				// Rebuilds the adapter so the refreshed list and the new selection appear.
				setSoundRecordFormRecordTalent();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    private void initView() {

    	//标题栏
    	mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_sound_activity_title_bar);

        //声音种类标题区域
        mDefaultSoundsTitleLayout = (LinearLayout) findViewById(
                R.id.add_clock_sound_activity_big_title_default_sound_layout);
        mSoundFileTitleLayout = (LinearLayout) findViewById(
                R.id.add_clock_sound_activity_big_title_sound_file_layout);
        mSoundRecordTitleLayout = (LinearLayout) findViewById(
                R.id.add_clock_sound_activity_big_title_sound_record_layout);

        mDefaultSoundsTitleTextView = (TextView) findViewById(
                R.id.add_clock_sound_activity_big_title_default_sound_textview);
        mSoundFileTitleTextView = (TextView) findViewById(
                R.id.add_clock_sound_activity_big_title_sound_file_textview);
        mSoundRecordTitleTextView = (TextView) findViewById(
                R.id.add_clock_sound_activity_big_title_sound_record_textview);

        mDefaultSoundsTitleBottomLineImageView = (ImageView) findViewById(
                R.id.add_clock_sound_activity_big_title_default_sound_textview_bottom_line);
        mSoundFileTitleBottomLineImageView = (ImageView) findViewById(
                R.id.add_clock_sound_activity_big_title_sound_file_textview_bottom_line);
        mSoundRecordTitleBottomLineImageView = (ImageView) findViewById(
                R.id.add_clock_sound_activity_big_title_sound_record_textview_bottom_line);

        mLeftUpArrowImageView = (ImageView)findViewById(R.id.add_clock_sound_activity_left_up_arrow);
        mMidduleArrowImageView = (ImageView)findViewById(R.id.add_clock_sound_activity_middle_up_arrow);
        mRightArrowImageView = (ImageView)findViewById(R.id.add_clock_sound_activity_right_up_arrow);

        //声音选择列表
        mClockSoundsListView = (ListView)findViewById(R.id.add_clock_sound_activity_content_listview);

        //录音达人的引导说明文字
        mSoundRecordIntroduce = (TextView)findViewById(R.id.add_clock_sound_activity_sound_record_introduce);

        //添加ListView的尾部按钮
        mFooterLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.activity_add_clock_sound_listview_footer, null);
        mSoundRecordTalentOpen = (Button) mFooterLayout.findViewById(
                R.id.add_clock_sound_activity_sound_record_button);
        // The footer is added here, before any adapter is set, because ListView on older platform
        // releases accepts footers only before setAdapter.
        mClockSoundsListView.addFooterView(mFooterLayout);


        //大标题栏点击设置监听器
        mDefaultSoundsTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Order matters: setSelectedSoundName must run while the previous tab's adapter is
                // still installed, so its checked row moves into mDefaultSelectedList before
                // setDefaultSounds builds the new adapter from it.
                mSelectedSoundType = SOUND_EFFECT_SELECTED;
                //每次选择新的闹钟类型时，都把正在播放的音乐停止
                SoundPlayer.getInstance().stop();
				setSelectedSoundName();
				setSoundTypeTitleText();
				setDefaultSounds();

			}
		});

        mSoundFileTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectedSoundType = SOUND_FILE_SDCARD_SELECTED;
                //每次选择新的闹钟类型时，都把正在播放的音乐停止
                SoundPlayer.getInstance().stop();
                setSelectedSoundName();
                setSoundTypeTitleText();
				setSDCardSounds();

            }
        });

        mSoundRecordTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectedSoundType = SOUND_RECORD_FROM_RECORD_TALENT_SELECTED;
                //每次选择新的闹钟类型时，都把正在播放的音乐停止
                SoundPlayer.getInstance().stop();
                setSelectedSoundName();
                // Builds the recording list and wires the footer button, which
                // setSoundTypeTitleText then makes visible.
                setSoundRecordFormRecordTalent();
                setSoundTypeTitleText();
                // Reports one of two ClockEventManager events depending on whether the recorder
                // package is installed; the screen is unaffected either way.
                if(InstalledAppInfo.isAppInstalled(SOUND_RECORD_APP_PACKAGE_NAME)){
                    ClockEventManager.getInstatnce().EventEditClockSoundWithRecordTalentInstalled();
                }else{
                    ClockEventManager.getInstatnce().EventEditClockSoundWithoutRecordTalentInstalled();
                }
            }
        });

        //右按钮事件
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                //停止正在播放的音乐
                SoundPlayer.getInstance().stop();
                // Captures the checked row first so the returned values match the screen; if no
                // row is checked, the name and path from the intent or an earlier capture are
                // returned.
                setSelectedSoundName();
                if(StrUtils.isEmpty(mSoundName)) {
                    showToast("请至少选择一项!");
                }else {
                    //返回给主Activity的数据
                    Intent intent = new Intent();
                    // For effects the path sent back is empty, because effect entries are built
                    // with empty paths.
                    intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", mSoundName);
                    // The path of the chosen sound, whichever tab it was chosen on; system
                    // effects have an empty path.
                    intent.putExtra("RESPONSE_VALUE_SOUND_PATH_URL", mSoundURI);
                    setResult(RESULT_OK, intent);
                    SetClockSoundActivity.this.finish();
                }
			}
		});

        //左边按钮
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //停止正在播放的音乐
                SoundPlayer.getInstance().stop();
				setResult(RESULT_CANCELED);
				SetClockSoundActivity.this.finish();
			}
		});
    }

    private void initData() {
        //从上个Actiivty中获得返回的已经选择好的声音
        Intent intent = getIntent();
        // Missing string extras leave mSoundName and mSoundURI null rather than at their empty
        // initial values.
        mIsEditTemplateClock = intent.getBooleanExtra(
                SET_CLOCK_IS_EIDT_TEMPLATE_CLOCK_KEY, false);
        mSoundName = intent.getStringExtra(SET_CLOCK_SOUND_SELECTED_KEY);
        mSoundURI = intent.getStringExtra(SET_CLOCK_SOUND_SELECTED_URI_KEY);
        mSoundVolume = intent.getFloatExtra(SET_CLOCK_SOUND_VOLUME_KEY, 1);

        List<String> DefaultSoundsNamesList = ClockSounds.getDefaultSoundNameList();
		mDefaultSoundsNamesList = new ArrayList<SoundFile>();
		for(String soundName : DefaultSoundsNamesList) {
			mDefaultSoundsNamesList.add(new SoundFile(soundName,""));
		}

        //SD卡中的声音
        mSDCardSoundsList = SDCardSoundUtils.getAllMp3(this);

        //录音达人返回的声音文件list
        mSoundRecordList = getSoundRecordTalentData();

        //设置默认选项(只能有最后选中的一个选项被选中)，如果上个Activity没有传入的话，默认的选择
        mDefaultSelectedList = new ArrayList<SoundFile>();
        // An entry is made when either the name or the path is present; a path alone is enough to
        // match a recording below.
        if(!StrUtils.isEmpty(mSoundName) || !StrUtils.isEmpty(mSoundURI)){
            mDefaultSelectedList.add(new SoundFile(mSoundName, mSoundURI));
        }

        //在所有可选的声音中查找默认的声音类型
        boolean isDefaultSoundInSoundRecordList = false;
        boolean isDefaultSoundInSDSoundsList = false;
        boolean isDefaultSoundInSoundsEffectList = false;

        //没有传入声音时用空的声音查找，最终会落到默认声音
        SoundFile defaultSoundFile = mDefaultSelectedList.isEmpty()
                ? new SoundFile("", "") : mDefaultSelectedList.get(0);

        //在录音达人列表中查找
        for(int i = 0; i < mSoundRecordList.size(); i++) {
            // Recordings are searched first and match on name, or failing that on path when one
            // was passed, so a recording whose name differs but whose path equals the passed path
            // is still found. A name shared with an SD file therefore opens the recorder tab.
            if(mSoundRecordList.get(i).getFileName().equals(defaultSoundFile.getFileName())){
                //选择录音达人
                mSelectedSoundType = SOUND_RECORD_FROM_RECORD_TALENT_SELECTED;
                setSoundRecordFormRecordTalent();
                isDefaultSoundInSoundRecordList = true;
                break;
            }else{
                String unKnowSoundURI = defaultSoundFile.getURL();
                if(!StrUtils.isEmpty(unKnowSoundURI)){
                    if (unKnowSoundURI.equals(mSoundRecordList.get(i).getURL())){
                        //选择录音达人
                        mSelectedSoundType = SOUND_RECORD_FROM_RECORD_TALENT_SELECTED;
                        setSoundRecordFormRecordTalent();
                        isDefaultSoundInSoundRecordList = true;
                        break;
                    }
                }
            }
        }


        //如果录音达人列表没有找到就去SD卡音乐列表里面查找
        if (!isDefaultSoundInSoundRecordList) {
	try{
            // SD files match by name only; the try/catch logs and carries on if the list or an
            // entry's name is null, leaving the effects search below to decide.
            for (int i = 0; i < mSDCardSoundsList.size(); i++) {
                if( mSDCardSoundsList.get(i).getFileName().equals(defaultSoundFile.getFileName()) ) {
                    //选择SD音乐
                    mSelectedSoundType = SOUND_FILE_SDCARD_SELECTED;
                    setSDCardSounds();
                    isDefaultSoundInSDSoundsList = true;
                    break;
                }
            }
	}catch(Exception e){
		Log.e(LOG_TAG,"SD卡上音乐检测的时候发生空指针："+e.getMessage());
	}
        }

        //如果还没有找到就去默认系统列表里面查找
        if ( (!isDefaultSoundInSDSoundsList) && (!isDefaultSoundInSoundRecordList) ) {
            //选择系统音效 (无论是否能找到都要设置SOUND_EFFECT_SELECTED)
            mSelectedSoundType = SOUND_EFFECT_SELECTED;
            // The effects tab is chosen whether or not a name matches; this loop only decides
            // whether the passed name may stay selected.
            for (int i = 0; i < mDefaultSoundsNamesList.size(); i++) {
                if (mDefaultSoundsNamesList.get(i).getFileName().equals(defaultSoundFile.getFileName())) {
                    mSelectedSoundType = SOUND_EFFECT_SELECTED;
                    isDefaultSoundInSoundsEffectList = true;
                }
            }

            //如果系统列表里面也没有就选择默认的声音
            if (!isDefaultSoundInSoundsEffectList) {
                // For example, a passed name found in no list ends here: the effects tab opens
                // with the ClockSounds default checked. mSoundName is not updated; it changes only
                // when setSelectedSoundName reads the adapter.
                mDefaultSelectedList.clear();
                mDefaultSelectedList.add(new SoundFile(ClockSounds.getDefaultSoundName(), ""));
            }

            setDefaultSounds();
        }

    }

    private void setSoundTypeTitleText() {
        // The active header gets the focused style, loses its bottom line and shows its arrow;
        // hidden arrows use INVISIBLE so they keep their layout space and the headers do not
        // shift.
        if(mSelectedSoundType == SOUND_RECORD_FROM_RECORD_TALENT_SELECTED) {
            setSoundTypeTitleTextViewToUnFocused(mDefaultSoundsTitleTextView);
            setSoundTypeTitleTextViewToUnFocused(mSoundFileTitleTextView);
            setSoundTypeTitleTextViewToFocused(mSoundRecordTitleTextView);

            mDefaultSoundsTitleBottomLineImageView.setVisibility(View.VISIBLE);
            mSoundFileTitleBottomLineImageView.setVisibility(View.VISIBLE);
            mSoundRecordTitleBottomLineImageView.setVisibility(View.GONE);

            mLeftUpArrowImageView.setVisibility(View.INVISIBLE);
            mMidduleArrowImageView.setVisibility(View.INVISIBLE);
            mRightArrowImageView.setVisibility(View.VISIBLE);

            mSoundRecordTalentOpen.setVisibility(View.VISIBLE);
            // With no recordings yet, the intro text explains the recorder and the button uses the
            // use-recorder text; otherwise it offers to add another recording.
            if(mSoundRecordList == null || (mSoundRecordList != null && mSoundRecordList.isEmpty())) {
                mSoundRecordIntroduce.setVisibility(View.VISIBLE);
                mSoundRecordTalentOpen.setText(R.string.clock_add_clock_sound_record_button_use_sound_record_talent);
            }else {
                mSoundRecordIntroduce.setVisibility(View.GONE);
                mSoundRecordTalentOpen.setText(R.string.clock_add_clock_sound_record_button_add_sound_record);
            }

        }else if(mSelectedSoundType == SOUND_FILE_SDCARD_SELECTED) {
            setSoundTypeTitleTextViewToUnFocused(mDefaultSoundsTitleTextView);
            setSoundTypeTitleTextViewToFocused(mSoundFileTitleTextView);
            setSoundTypeTitleTextViewToUnFocused(mSoundRecordTitleTextView);

            mDefaultSoundsTitleBottomLineImageView.setVisibility(View.VISIBLE);
            mSoundFileTitleBottomLineImageView.setVisibility(View.GONE);
            mSoundRecordTitleBottomLineImageView.setVisibility(View.VISIBLE);

            mLeftUpArrowImageView.setVisibility(View.INVISIBLE);
            mMidduleArrowImageView.setVisibility(View.VISIBLE);
            mRightArrowImageView.setVisibility(View.INVISIBLE);

            // The footer button and intro belong only to the recorder tab, so the other two tabs
            // hide them.
            mSoundRecordIntroduce.setVisibility(View.GONE);
            mSoundRecordTalentOpen.setVisibility(View.GONE);
        }else {
            setSoundTypeTitleTextViewToFocused(mDefaultSoundsTitleTextView);
            setSoundTypeTitleTextViewToUnFocused(mSoundFileTitleTextView);
            setSoundTypeTitleTextViewToUnFocused(mSoundRecordTitleTextView);

            mDefaultSoundsTitleBottomLineImageView.setVisibility(View.GONE);
            mSoundFileTitleBottomLineImageView.setVisibility(View.VISIBLE);
            mSoundRecordTitleBottomLineImageView.setVisibility(View.VISIBLE);

            mLeftUpArrowImageView.setVisibility(View.VISIBLE);
            mMidduleArrowImageView.setVisibility(View.INVISIBLE);
            mRightArrowImageView.setVisibility(View.INVISIBLE);

            mSoundRecordIntroduce.setVisibility(View.GONE);
            mSoundRecordTalentOpen.setVisibility(View.GONE);
        }
    }

    /**
     * Both styles are bold and differ only in color and size; the size is applied as raw pixels,
     * so the dimension helper's value is used unchanged.
     */
    private void setSoundTypeTitleTextViewToFocused(TextView textView) {
        textView.setTextColor(ZalveDorApp.getColorByResId(R.color.yellow));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ZalveDorApp.getDimensionByResId(R.dimen.common_font_size_title));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void setSoundTypeTitleTextViewToUnFocused(TextView textView) {
        textView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_focused_new_design));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ZalveDorApp.getDimensionByResId(R.dimen.font_size_16));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /*内部方法Start*/
    /**
     * 设置标记选中的声音
     */
    private void setSelectedSoundName() {
        // Does nothing before the first adapter exists or when no row is checked, so the previous
        // name and path are kept.
        if(mSelectItemCheckBoxAdapter != null) {
                SoundFile soundFile = mSelectItemCheckBoxAdapter.getSelectOneItem();

                if(soundFile != null) {
                    mSoundName = soundFile.getFileName();
                    mSoundURI = soundFile.getURL();
                    // A new list rather than clear(), so the adapter currently shown keeps the
                    // list it was built with.
                    mDefaultSelectedList = new ArrayList<SoundFile>();
                    mDefaultSelectedList.add(soundFile);
                }

        }
    }

    /*设置正常布局Start*/
    /**
     * 设置默认的项目内部的和存放在sdcard上的声音
     */
    public void setDefaultSounds() {
        // For ordinary clocks only effects present in the project or on the SD card are listed;
        // for template clocks every effect is listed, and the adapter is told which case applies.
        if(!mIsEditTemplateClock){
            //已下载过的系统声音列表
            ArrayList<SoundFile> mDownloadedSoundsNamesList = new ArrayList<SoundFile>();
            //添加系统音列表中已经存在的声音到已下载已存在列表中 Start
            for(SoundFile soundFile : mDefaultSoundsNamesList ) {
                boolean isSoundExist = ClockSounds.isDefaultSoundsExistInProjectOrSDcard(soundFile.getFileName());
                if (isSoundExist) {
                    mDownloadedSoundsNamesList.add(soundFile);
                }
            }
            //添加系统音列表中已经存在的声音到已下载列表中 End

            mSelectItemCheckBoxAdapter = new SelectSoundAdapter(mDownloadedSoundsNamesList,
                    mDefaultSelectedList, mIsEditTemplateClock, mSoundVolume);
        }else{
            //如果是专题库模板的话，所有的系统音乐都要显示，不管是否被下载
            mSelectItemCheckBoxAdapter = new SelectSoundAdapter(mDefaultSoundsNamesList,
                    mDefaultSelectedList, mIsEditTemplateClock, mSoundVolume);
        }


        mClockSoundsListView.setAdapter(mSelectItemCheckBoxAdapter);

        // Each tab installs its own click listener, replacing the previous one, so clicks always
        // go to the handler for the list on screen.
        mClockSoundsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				//选中当前点击项目
				mSelectItemCheckBoxAdapter.singleSelectItem(position);
				//获取选中的声音文件
				setSelectedSoundName();
				// getSoundPathUrl returns an empty path while the effects tab is active, so the
				// player receives the effect's name with an empty path.
				SoundPlayer.getInstance().play(SetClockSoundActivity.this,
                        mSoundName,
                        getSoundPathUrl(mSoundName));

                SoundPlayer.getInstance().setMediaPlayerVolume(mSoundVolume);
			}
		});
    }

    /**
     * 设置SD卡中的音乐
     */
    public void setSDCardSounds() {

        // SD files are never template items, so false is passed regardless of
        // mIsEditTemplateClock.
        mSelectItemCheckBoxAdapter = new SelectSoundAdapter(mSDCardSoundsList,
                mDefaultSelectedList, false, mSoundVolume);
        mClockSoundsListView.setAdapter(mSelectItemCheckBoxAdapter);

		mClockSoundsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//选中点击的内容
				mSelectItemCheckBoxAdapter.singleSelectItem(position);
                //设置对应的声音
                setSelectedSoundName();
				//播放选中的声音
				SoundPlayer.getInstance().play(SetClockSoundActivity.this, mSoundName, getSoundPathUrl(mSoundName));
                Log.v(LOG_TAG, position + " " + mSoundName + " " + mSoundVolume);
                SoundPlayer.getInstance().setMediaPlayerVolume(mSoundVolume);

			}
		});
    }

	public void setSoundRecordFormRecordTalent() {

		// The footer button is wired only here, so it acts only once the recorder tab has been
		// built; the other tabs merely hide it.
		mSoundRecordTalentOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRecordTalentApp();
			}
		});

       mSelectItemCheckBoxAdapter = new SelectSoundAdapter(mSoundRecordList,
                mDefaultSelectedList, false, mSoundVolume);
        mClockSoundsListView.setAdapter(mSelectItemCheckBoxAdapter);

        mClockSoundsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//选中点击的内容
				mSelectItemCheckBoxAdapter.singleSelectItem(position);
                //设置对应的声音
                setSelectedSoundName();
				//播放选中的声音
				SoundPlayer.getInstance().play(SetClockSoundActivity.this, mSoundName, getSoundPathUrl(mSoundName));
                Log.v(LOG_TAG,position + " " + mSoundName + " " + mSoundVolume);
                SoundPlayer.getInstance().setMediaPlayerVolume(mSoundVolume);
			}
		});
    }


    /**
     * Looks the name up in the active tab's list; the first entry with that name wins, so with two
     * same-named files the first one's path is used. Returns an empty string on the effects tab or
     * when nothing matches.
     */
    public String getSoundPathUrl(String title) {
        if(mSelectedSoundType == SOUND_RECORD_FROM_RECORD_TALENT_SELECTED) {
            for(int i = 0; i < mSoundRecordList.size(); i++) {
                SoundFile soundFile = mSoundRecordList.get(i);

                // Null entries and null names are skipped rather than failing the lookup.
                if(soundFile!=null && soundFile.getFileName()!=null &&soundFile.getFileName().equals(title)){
                    return soundFile.getURL();
                }
            }
        }else if(mSelectedSoundType == SOUND_FILE_SDCARD_SELECTED) {
            for(int i = 0; i < mSDCardSoundsList.size(); i++) {
                SoundFile soundFile = mSDCardSoundsList.get(i);
                if(soundFile!=null && soundFile.getFileName()!=null && soundFile.getFileName().equals(title)){
                    return soundFile.getURL();
                }
            }
        }

        return "";
    }
    /*设置正常布局中的方法 End*/

    /***启动外部录音达人开始***/
    private void openRecordTalentApp(){
        // Any unexpected failure while checking or launching the recorder ends in a short error
        // toast.
        try{
            if(InstalledAppInfo.isAppInstalled(SOUND_RECORD_APP_PACKAGE_NAME)){
                try{
                    Intent intent = new Intent();
                    intent.setAction(SOUND_RECORD_TALENT_OPEN_ACTION);
                    // The recording comes back through onActivityResult under this request code.
                    this.startActivityForResult(intent, SOUND_RECORD_TALENT_REQUEST_CODE);
                }catch(Exception e){
                    // Reaching here means the package exists but launching the action failed,
                    // which the code treats as an outdated app; OK in this dialog leads to
                    // processConfirmDialogRightButton.
                    Log.v(LOG_TAG, "App installed but version is not correct!");
                    //启动弹窗要求用户升级录音达人
                    startConfirmDialog(
                            getString(R.string.clock_add_clock_sound_record_talent_app_installed_but_version_incorrect_dialog_title),
                            getString(R.string.clock_add_clock_sound_record_talent_app_installed_but_version_incorrect_dialog_info),
                            getString(R.string.common_button_cancel),
                            getString(R.string.common_button_ok));
                }
            }else{
                Log.v(LOG_TAG, "App not installed!");
                // Without the package, the user is sent straight to the recorder download with no
                // dialog.
                InstalledAppInfo.downloadApp(this, SOUND_RECORD_APP_PACKAGE_NAME);
            }
        }catch(Exception e){
            Toast.makeText(this, "打开第三方应用出错", TOAST_SHOW_TIME).show();
        }
    }

    /**
     * The dialog from openRecordTalentApp lists cancel then OK; this override sends the right
     * button to the recorder download before the base handling runs.
     */
    @Override
    protected void processConfirmDialogRightButton() {
        //确认按钮则跳转到录音达人下载
        InstalledAppInfo.downloadApp(this, SOUND_RECORD_APP_PACKAGE_NAME);
        super.processConfirmDialogRightButton();
    }

    /**
     * Reads every row from the recorder's provider into a fresh list. If the provider is absent
     * the query returns null or throws, and a missing column makes getColumnIndexOrThrow throw;
     * either way the trace is printed and the rows read so far are kept, possibly none. The cursor
     * is closed in every case.
     */
    private List<SoundFile> getSoundRecordTalentData() {

        String mFileName;
        String mURL;
        mSoundRecordList = new ArrayList<SoundFile>();
        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(
                    Uri.parse(SOUND_RECORD_TALENT_CONTENT_PROVIDER),
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    mFileName = cursor.getString(cursor
                            .getColumnIndexOrThrow(SOUND_RECORD_TALENT_CONTENT_PROVIDER_KEY_NAME));
                    mURL = cursor.getString(cursor
                            .getColumnIndexOrThrow(SOUND_RECORD_TALENT_CONTENT_PROVIDER_KEY_PATH));
                    mSoundRecordList.add(new SoundFile(mFileName, mURL));

                    Log.v(LOG_TAG, "mFileName=" + mFileName + " mURL=" + mURL);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
        }

        // Returns the same list object just stored in mSoundRecordList, so callers that assign the
        // result change nothing further.
        return mSoundRecordList;
    }

    /**
     * Stopping here also covers leaving for the recorder app, since onStop runs whenever this
     * screen is fully covered.
     */
    @Override
    protected void onStop() {
        //如果界面被置为后台，则立刻停止音乐
        SoundPlayer.getInstance().stop();
        super.onStop();
    }


    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
