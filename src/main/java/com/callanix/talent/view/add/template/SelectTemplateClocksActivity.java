/*
 * Shows the child templates of one parent clock template as a selectable list of ready-made
 * clocks, lets the user edit or link them, fetches any ring sounds that are missing, and saves the
 * chosen clocks into a group. LoadTemplatesThread loads the templates and writes them into this
 * screen through the static instance; its onPostExecute turns each template into a Clock and
 * builds the list view, plus a time header for some group variables. mClocksList,
 * mClocksTemplateList and the adapter's selection map all use the same row positions, and editing,
 * linkage and saving index into them by row. On save, addClocks gathers the selected clocks. If
 * sounds are missing, the confirm dialog starts DownloadSoundsThred, whose messages to
 * mProgessHandler update the progress text and, once every file is done, start AddClocksThread,
 * which stores the clocks and ends the screen with RESULT_OK.
 */
package com.callanix.talent.view.add.template;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.clock.entity.ClockStatistics;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.clock.entity.RecommendClock;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.common.database.RecommendClockUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.FileUtils;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.SelectTemplateClockAdapter;
import com.callanix.talent.view.control.CommonDialogConfirm;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.zalvedor.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SelectTemplateClocksActivity extends BaseActivity{
	
	public static final String TAG="SelectTemplateClocksActivity";
	
	public static final String HANDLER_MSG_KEY_REFRESH_DOWNLOAD_DIALOG_PROGRESS = "HANDLER_REFRESH_DOWNLOAD_DIALOG_PROGRESS";
	
	public static final int HANDLER_REFRESH_DOWNLOAD_DIALOG_PROGRESS = 0x200111;
	
	/**
	 * Base address for ring files: downloadFile appends the sound file name straight after it, so
	 * it has to end with a slash. The system property "zalvedor.rings", when set, replaces it.
	 */
	public static final String DOWNLOAD_RING_HTTP_URL="http://ringhost.example/uploads/rings/";
			
	/**
	 * Id of the managed confirm dialog. showDialog builds it through onCreateDialog, and
	 * removeDialog throws it away so the next showDialog rebuilds it with the current sound count.
	 */
	private static final int DIALOG_ID_CONFIRM_DOWNLOAD = 0x10000100;
	
	/**
	 * Codes for messages that the download thread posts through sendMsg. mProgessHandler handles
	 * them on the thread that created it.
	 */
	public static final int HANDLER_MSG_WHAT_DOWNLOAD_PROGRESS = 0;
	public static final int HANDLER_MSG_WHAT_DOWNLOAD_FINISH = 1;
	public static final int HANDLER_MSG_WHAT_DOWNLOAD_FAILED = 2;
	public static final int HANDLER_MSG_WHAT_REFRESH_LIST = 3;
	
	/**
	 * Intent extra holding the index id of the parent template whose children fill the list.
	 */
	public static final String KEY_PARENT_GROUP_ID="SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID";
	
	/**
	 * When this equals mParentIndexId, AddClocksThread stores a preference flag after saving.
	 */
	public static final String VALENTINE_DAY_CLOCK_GROUP_PARENT_ID="shenghuonaozhong_jierinaozhong_qingrenjienaozhong";
	
	/**
	 * Request code for the template clock editor. onActivityResult acts only on this code.
	 */
	public static final int REQUEST_CODE_EDIT_CLOCK_NEED_LINKAGE = 0x11000001;
	
	//当前界面的实例
	private static SelectTemplateClocksActivity mSelectTemplateClocksActivityInstance;
	
	//当前的dialog对象
	private Dialog mCurrentDialog = null;
	//主界面标题栏
	private TitleBarView mTitleBarView;
	//保存闹钟按钮
	private Button mSaveClockButton;
	//显示模板闹钟列表
	private ListView mTemplateClocksListView;
	
	/**
	 * One Clock per child template, at the same index as mClocksTemplateList. The adapter shows
	 * this list object directly, so changing an element and calling notifyDataSetChanged updates
	 * the rows.
	 */
	private List<Clock> mClocksList = new ArrayList<Clock>();
	
	/**
	 * List header for editing the shared time. It stays null unless the parent's group variable is
	 * one of the four time or advance-time values, and every use checks for null first.
	 */
	private SetClockTimeView mSetClockTimeView;
	
	//选中的单个闹钟列表，如果一次性选中了多个闹钟就是多个闹钟的列表
	private ArrayList<Clock> mSelectedClocksList = new ArrayList<Clock>();
	//保存模板目录的闹钟模板列表
	public List<ClockTemplate> mClocksTemplateList;
	//模板闹钟列表适配器
	private SelectTemplateClockAdapter mSelectGroupClockListViewAdapter;
	//闹钟组模板父节点
	public ClockTemplate mParentClockTemplate;
	//需要下载的铃声文件名列表
	private List<String> mNeedDownloadSounds = new ArrayList<String>();
	//下载是否可以继续
	private boolean mCanRun = true;
	
	/**
	 * Written by the download thread and read on the UI thread by setDownloadProgress for the
	 * dialog text.
	 */
	private String mDownloadingSoundFileName = "";
	/**
	 * Zero-based index of the sound being downloaded. The dialog title shows it plus one, so the
	 * second of three files reads "2/3".
	 */
	private int downloadingSoundIndex = 0;
	
	/**
	 * Content length of the current file. downloadFile rejects values of zero or less before any
	 * progress message is sent, so the percentage division never divides by zero.
	 */
	private int fileSize;
	/**
	 * Bytes written so far for the current file. It is reset to 0 at the start of each file.
	 */
	private int downLoadFileSize;
	
	/**
	 * Kept in a field so the cancel button on the UI thread can disconnect it. This makes the
	 * blocked read in the download thread throw.
	 */
	private HttpURLConnection httpUrlConnection = null;
	private URLConnection urlConnection = null;
	private FileOutputStream fileOutputStream = null;
	private InputStream inputStream =null;
	
	/**
	 * Static so the static AddClocksThread can compare it with the valentine parent id from its
	 * background thread.
	 */
	public static String mParentIndexId;
	
	//当前选中闹钟的位置索引标记
	private int mSelectedClockListViewPosition = -1;
	
	/**
	 * Read from the intent. It only decides which completion statistic AddClocksThread records.
	 */
	public boolean mIsOpenWakeUpGroup = false;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts for the
	 * whole life of the screen; mIsInFront limits when it acts.
	 */
	private AdjustTimeScrollReceiver mAdjustTimeScrollReceiver;
	
	// The editor's time wheel sends the same scroll broadcasts, so they count only while this
	// screen is in front.
	private boolean mIsInFront = false;
	
	/**
	 * Order matters here: the static instance is set before the loading task starts, because the
	 * task's callbacks reach the screen only through it. The parent template is looked up first on
	 * the UI thread; if it is not there yet, the task loads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mSelectTemplateClocksActivityInstance = this;
		
		setContentView(R.layout.activity_select_template_clock);
		
		mAdjustTimeScrollReceiver = new AdjustTimeScrollReceiver();
		IntentFilter filter = new IntentFilter(); 
        filter.addAction("com.callanix.talent.ZalveDorApp.BROADCAST_ADJUST_TIME_VIEW_IN_SCROLL"); 
        filter.addAction("com.callanix.talent.ZalveDorApp.BROADCAST_ADJUST_TIME_VIEW_STOP_SCROLL");  
        this.registerReceiver(mAdjustTimeScrollReceiver, filter);
        
        // Passed on to AddClocksThread to choose between the wake-up and template completion
        // events.
        mIsOpenWakeUpGroup = getIntent().getBooleanExtra("INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP", false);
        
        mParentIndexId = getIntent().getStringExtra(KEY_PARENT_GROUP_ID);
        
        // Records an analytics event only when the widget started this screen.
        if(getIntent() != null 
        		&& getIntent().getBooleanExtra("com.callanix.talent.view.widget.INTENT_KEY_START_SCREEN_FROM_WIDGET", false)){
        	MobclickAgent.onEvent(ZalveDorApp.getContext(), "widget1_click_add_recommend_button");
        }
        
        // Can be null when templates are not loaded yet. LoadTemplatesThread then loads them and
        // looks the parent up again.
        mParentClockTemplate = ClockTemplateDbUtils.getInstance(this).getTemplateByIndexID(mParentIndexId);
        
        //异步加载数据
        startProgressDialog(getString(R.string.common_loading));        
        LoadTemplatesThread loadTemplateThread = new LoadTemplatesThread(mParentClockTemplate, mParentIndexId);
        // The single empty-string argument is ignored by doInBackground.
        loadTemplateThread.execute(new String[] { "" });
        
        ClockEventManager.getInstatnce().EventAddClockSelectTmeplateFinal();
	}
	
	@Override
	public void onBackPressed() {
		// The list is only non-empty after a save attempt found missing sounds, so this counts
		// leaving after the download prompt.
		if(mNeedDownloadSounds.size() > 0){
			ClockEventManager.getInstatnce().UMengEventCancelAddClockNeedDownloadRing();
		}
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets AdjustTimeScrollReceiver act only while this screen is visible.
		mIsInFront = true;
		
		// The adapter is null until loading has finished, so the first onResume skips the refresh.
		if(mSelectGroupClockListViewAdapter != null){
			mSelectGroupClockListViewAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause() {
		mIsInFront = false;
		super.onPause();
	}
	
	/**
	 * 编辑模板闹钟返回后的处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		//注意，必须先判断requestCode
		switch (requestCode) {
			// The clicked row is marked selected when any result comes back. The edited clock is
			// only used when the editor returned data.
			case REQUEST_CODE_EDIT_CLOCK_NEED_LINKAGE:
				if(data != null){
					// Unsaved clocks all have id "0", so the edited clock is told apart by its row.
					int editedPosition = mSelectedClockListViewPosition;
					// The stored row is reset to -1 right away; editedPosition keeps the copy used
					// below.
					if(mSelectedClockListViewPosition != -1){
						//编辑过的闹钟标记为选中
						mSelectGroupClockListViewAdapter.mutilSelectItems(mSelectedClockListViewPosition, true);
						mSelectedClockListViewPosition = -1;
					}
					// The editor sends back whether the change must spread to the other clocks and
					// the edited Clock.
					boolean needLinkage = data.getBooleanExtra("EXTRA_KEY_NEED_LINAAGE_CLOCK", false);
					Clock clock = (Clock)data.getSerializableExtra("EXTRA_KEY_CLOCK");
					// With no clock or no recorded row nothing in the list changes, but the
					// refresh below still runs.
					if(clock != null && editedPosition != -1){
						if(needLinkage){
							// linkageSameGroupClocks also stores the edited clock at its row, so
							// both branches replace that row.
							linkageSameGroupClocks(clock, editedPosition);
						}else{
							//替换当前编辑的闹钟
							mClocksList.set(editedPosition, clock);
						}
						
						// Copies the edited time or advance time into the header so it matches the
						// clock just edited.
						setSelectedClockTime(clock.getClockTime(), clock.getAheadTime());
					}
				}
				
				// Runs even when data is null, for example when the editor was closed without a
				// result, so the new selection mark still shows.
				mSelectGroupClockListViewAdapter.notifyDataSetChanged();
				refreshSaveClockButton();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Puts the adapter's selected count into the save button label; with 3 rows ticked, the string
	 * resource is formatted with 3.
	 */
	public void refreshSaveClockButton(){
		mSaveClockButton.setText(getString(R.string.clock_add_clock_confirm_save_clock
				, Integer.valueOf(mSelectGroupClockListViewAdapter.getSelectedItemsCount())));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Reset first so that an unknown id leaves only what the base class returns.
		mCurrentDialog = null;
		
		switch(id){
		case DIALOG_ID_CONFIRM_DOWNLOAD:
			Log.v(TAG, "DIALOG_ID_CONFIRM_DOWNLOAD show");
			
			// The message shows how many distinct sounds are missing, as counted by addClocks just
			// before showDialog.
			mCurrentDialog = new CommonDialogConfirm(this, DIALOG_ID_CONFIRM_DOWNLOAD
					, getString(R.string.clock_add_download_ring_dialog_title)//标题
					, getString(R.string.clock_add_download_ring_dialog_info, Integer.valueOf(mNeedDownloadSounds.size()))//内容
					, getString(R.string.common_button_cancel)//左侧按钮
					, getString(R.string.clock_add_download_ring_dialog_right_button)//右侧按钮
					, false);
			
			//右侧按钮
			Button rightButton = (Button)mCurrentDialog.findViewById(R.id.common_dialog_confirm_btn_right);
			// Switches the dialog from asking to downloading: it hides both buttons, shows the
			// alert button as a cancel button and writes 0% for the first sound before the thread
			// starts.
			rightButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					MLog.v(TAG, "马上下载");
					//右侧按钮隐藏
					((CommonDialogConfirm)mCurrentDialog).setRightButtonVisable(View.GONE);
					//左侧按钮隐藏
					((CommonDialogConfirm)mCurrentDialog).setLeftButtonVisable(View.GONE);
					//显示取消按钮
					((CommonDialogConfirm)mCurrentDialog).setAlertButtonVisable(View.VISIBLE);
					
					downloadingSoundIndex = 0;
					// Shows the first queued name at once; the thread then sets the same index and
					// name itself.
					mDownloadingSoundFileName = mNeedDownloadSounds.get(0);					
					setDownloadProgress("0");
					
					Button alertButton = (Button)(mCurrentDialog.findViewById(R.id.common_dialog_confirm_btn_alert));//下载过程中取消下载
					// Cancelling sets mCanRun to false and disconnects, so the pending read fails.
					// The thread sees mCanRun is false, skips the failure alert, deletes the
					// partial file and sends HANDLER_MSG_WHAT_REFRESH_LIST.
					alertButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						
							MLog.v(TAG, "取消下载");
							
							mCanRun = false;
							if(httpUrlConnection != null){
								httpUrlConnection.disconnect();
							}
							removeDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
							
							mSelectGroupClockListViewAdapter.notifyDataSetChanged();
						}
					});
					
					alertButton.setText(getString(R.string.common_button_cancel));
										
					// Set back to true because an earlier cancel or failure left it false.
					mCanRun = true;
					
					// Sound files are written under the sound directory, which needs mounted
					// external storage.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						
						//下载语音
						DownloadSoundsThred downloadSoundsThred = new DownloadSoundsThred();
						downloadSoundsThred.start();
					} else {
						// No thread is started here; the confirm dialog stays open with only its
						// cancel button showing.
						startAlertDialog(getString(R.string.clock_add_download_ring_dialog_title), 
								getString(R.string.clock_add_download_ring_dialog_download_falied) + ", SD卡不可用", 
								getString(R.string.common_button_ok));
					}
				}
			});
			//左侧按钮
			Button leftButton = (Button)mCurrentDialog.findViewById(R.id.common_dialog_confirm_btn_left);
			// Closing without downloading leaves the selection unchanged, so the user can save
			// again later.
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
				}
			});
			break;
		default:
			// Any other id is handled by the base activity.
			mCurrentDialog = super.onCreateDialog(id);
			break;
		}
		
		return mCurrentDialog;
	}
	
	/**
	 * Static nested task. It does not send results through its return value: doInBackground writes
	 * the template list and parent into the static activity instance, and onPostExecute reads them
	 * back there.
	 */
	static class LoadTemplatesThread extends AsyncTask<String, Integer, String> {
		private String mParentIndexId;
		private ClockTemplate parentClockTemplate;
		
		public LoadTemplatesThread(ClockTemplate parentClockTemplate, String parentIndexId){
			this.parentClockTemplate = parentClockTemplate;
			this.mParentIndexId = parentIndexId;
		}
		

		@Override 
		protected void onPreExecute() {
		}
		/** 
		 * 在UI线程中执行
		 */
		@Override
		protected void onPostExecute(String result) {
			
			//Activity 已经被干掉了，注意线程安全
			if(mSelectTemplateClocksActivityInstance != null 
					&& !mSelectTemplateClocksActivityInstance.isFinishing()){
				// Cleared first so the list matches the templates from this load only.
				mSelectTemplateClocksActivityInstance.mClocksList.clear();
				
                if (mSelectTemplateClocksActivityInstance.mClocksTemplateList != null
						&& mSelectTemplateClocksActivityInstance.mParentClockTemplate != null) {
            		// One fresh tag is shared by all clocks built in this load. addClocks later
            		// gives the selected clocks a new tag of their own.
            		String groupTag = UUID.randomUUID().toString();
                	for(ClockTemplate clockTemplate : mSelectTemplateClocksActivityInstance.mClocksTemplateList){
                		Clock clock = clockTemplate.generateClock(clockTemplate);
                		clock.setFromSameGroupTag(groupTag);
                		mSelectTemplateClocksActivityInstance.mClocksList.add(clock);
                	}
                }
                
				// A missing parent after loading means there is nothing to show. The list was only
				// filled when the parent exists, so it is empty here and the screen closes.
				if(mSelectTemplateClocksActivityInstance.mParentClockTemplate == null){
					mSelectTemplateClocksActivityInstance.stopProgressDialog();
					mSelectTemplateClocksActivityInstance.finish();
					return;
				}
				// initNormalGroupsList must come before initView, because initView ends with
				// refreshSaveClockButton, which reads the adapter created there.
				mSelectTemplateClocksActivityInstance.initNormalGroupsList();
				mSelectTemplateClocksActivityInstance.initView();
				mSelectTemplateClocksActivityInstance.stopProgressDialog();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			//这里的values是一个不定长的数组集合，是从doInBackground中传递过来的  
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/** 
		 * 这里的String参数对应AsyncTask中的第一个参数  
		 * 这里的String返回值对应AsyncTask的第三个参数 
		 * 该方法并不运行在UI线程当中,主要用于异步操作,所有在该方法中不能对UI当中的数据进行设置和修改， 
		 * 这里可以调用publishProgress方法触发onProgressUpdate对UI进行操作 
		 */
		@Override
		protected String doInBackground(String... params) {
			
            // The parent was not found when onCreate ran, so the template store is loaded and the
            // lookup is tried again.
            if(parentClockTemplate == null){
				ClockTemplateManager.getInstatnce().load();
				parentClockTemplate = ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext()).getTemplateByIndexID(mParentIndexId);
        	}
			
        	if(parentClockTemplate != null){
        		
        		// Requests this parent's templates only when the manager reports they are needed;
        		// the list is then always read from local storage.
        		boolean mIsNeedLoad = ClockTemplateManager.getInstatnce().isNeedLoadClockTemplate(parentClockTemplate.getIndexId());
        		if(mIsNeedLoad){
            		ClockTemplateManager.getInstatnce().requestClockTemplates(parentClockTemplate.getIndexId());
            	}
        		
        		// This writes to activity fields from the background thread. Nothing is written if
        		// the activity was already destroyed and the instance cleared.
        		if (mSelectTemplateClocksActivityInstance != null) {
        			mSelectTemplateClocksActivityInstance.mClocksTemplateList = ClockTemplateManager
    						.getInstatnce().loadLocalClockTemplate(parentClockTemplate.getIndexId());
    				mSelectTemplateClocksActivityInstance.mParentClockTemplate = parentClockTemplate;
        		}
        	}
			
			// The result is not used; onPostExecute reads the activity fields instead.
			return null;
		}
	}

	/**
	 * 后台保存选中的闹钟并更新推荐状态
	 */
	static class AddClocksThread extends AsyncTask<String, Integer, String> {
		private List<Clock> clockList;
		private ClockTemplate clockTemplate;
		private boolean isOpenWakeUpGroup;
		
		/**
		 * The second argument is the parent template: its name becomes the group name, and its
		 * index ids drive the recommendation updates.
		 */
		public AddClocksThread(List<Clock> clockList, ClockTemplate groupName, boolean isOpenWakeUpGroup) {
			this.clockList = clockList;
			this.clockTemplate = groupName;
			this.isOpenWakeUpGroup = isOpenWakeUpGroup;
		}
		
		@Override 
		protected void onPreExecute() { 
		}
		/** 
		 * 在UI线程中执行
		 */
		@Override
		protected void onPostExecute(String result) {
			
			// Runs even if the activity is gone, so the notification still reflects the new
			// clocks.
			NotificationUtils.refreshNotification();
			
			//Activity 已经被干掉了，注意线程安全
			if(mSelectTemplateClocksActivityInstance != null){
				mSelectTemplateClocksActivityInstance.stopProgressDialog();
				mSelectTemplateClocksActivityInstance.setResult(Activity.RESULT_OK);
				mSelectTemplateClocksActivityInstance.finish();
			}
		}

		/* 
		 * 这里的Intege参数对应AsyncTask中的第二个参数 
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// 这里的values是一个不定长的数组集合，是从doInBackground中传递过来的  
		}

		/** 
		 * 这里的String参数对应AsyncTask中的第一个参数  
		 * 这里的String返回值对应AsyncTask的第三个参数 
		 * 该方法并不运行在UI线程当中,主要用于异步操作,所有在该方法中不能对UI当中的数据进行设置和修改， 
		 * 这里可以调用publishProgress方法触发onProgressUpdate对UI进行操作 
		 */
		@Override
		protected String doInBackground(String... params) {
			
			// Groups are looked up by template name. A missing group is created before the clocks
			// are added to it, and the branch taken decides which statistic is recorded.
			boolean isExist = ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).isGroupExist(clockTemplate.getName());
			if(!isExist){
				ClockGroup clockGroup = new ClockGroup(clockTemplate.getName());
				ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).addClockGoup(clockGroup);
				ClockEventManager.getInstatnce().EventAddClockToDefaultGroup();
			}else{
				ClockEventManager.getInstatnce().EventAddClockToExistGroup();
			}
			ClockEventManager.getInstatnce().EventAddAClockToGroupStatistic(clockTemplate.getName());
			ClockEventManager.getInstatnce().addClockEvent(2, "");
			
			// All selected clocks are saved in one call under the parent template's name.
			ClocksManager.getInstance().addClockList(ZalveDorApp.getContext(), clockList, clockTemplate.getName(), true);
			
			//如果添加的闹钟模板有对应的推荐，把该模板的推荐状态改为推荐完成
        	RecommendClock recommendClock = RecommendClockUtils.getInstance(ZalveDorApp.getContext())
        			.getRecommednClockByTemplateId(clockTemplate.getIndexId());
        	// The recommendation is first looked up by this template's own index id. Only if there
        	// is none is the parent index id tried, and the first match found is marked as no
        	// longer needed.
        	if(recommendClock != null){
        		recommendClock.setIsNeedRecommend(false);
        		RecommendClockUtils.getInstance(ZalveDorApp.getContext()).updateRecommendClock(recommendClock);
        		
        		ClockEventManager.getInstatnce().EventAddRecommendClockDone(recommendClock.getTemplateName());
        	}else{
        		//如果当前节点没有对应的模板推荐，则是模板的子节点推荐，此时处理父节点
        		RecommendClock recommendClockParent = RecommendClockUtils.getInstance(ZalveDorApp.getContext())
            			.getRecommednClockByTemplateId(clockTemplate.getParentIndexId());
        		if(recommendClockParent != null){
            		recommendClockParent.setIsNeedRecommend(false);
            		RecommendClockUtils.getInstance(ZalveDorApp.getContext()).updateRecommendClock(recommendClockParent);
            		
            		ClockEventManager.getInstatnce().EventAddRecommendClockDone(recommendClockParent.getTemplateName());
            	}
        	}
        	
        	//记录已添加情人节闹钟
        	if(VALENTINE_DAY_CLOCK_GROUP_PARENT_ID.equals(mParentIndexId)){
        		// mParentIndexId is the static copy set in onCreate, read here from the background
        		// thread.
        		CommonSharePreference.saveAddedValentineClocks(true);
        	}
        	
			//统计添加的起床闹钟还是非起床闹钟
			if(isOpenWakeUpGroup){
				// Records which kind of add finished, chosen by the flag read from the starting
				// intent.
				ClockEventManager.getInstatnce().EventAddClockDoneWakeupClock();
				Log.v(TAG, "起床闹钟添加结束统计：" + clockTemplate.getName());
			}else{
				ClockEventManager.getInstatnce().EventAddClockDoneTemplateClock();
				Log.v(TAG, "精品闹钟添加结束统计：" + clockTemplate.getName());
			}
			
			//每个新添加的闹钟统计一次
			for(int i = 0; i < clockList.size(); i++){
				// One event per saved clock, so saving 3 clocks records it 3 times.
				ClockEventManager.getInstatnce().EventUserAddnNewClockFinish();
			}
			
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// Removing pending handler messages keeps late download results from opening dialogs or
		// starting a save after the screen is gone.
		unregisterReceiver(mAdjustTimeScrollReceiver);
		if(mProgessHandler != null){
			mProgessHandler.removeCallbacksAndMessages(null);
		}
		
		MainScreenUIHandler.getInstance().goTodayClick();
		
		// Clearing the static instance makes the running tasks' onPostExecute skip the screen,
		// since both check it for null.
		mSelectTemplateClocksActivityInstance = null;
		super.onDestroy();
	}
	
	/**
	 * Called only from LoadTemplatesThread.onPostExecute after it has checked that
	 * mParentClockTemplate is not null; the title uses its name.
	 */
	private void initView(){
		mTitleBarView = (TitleBarView)findViewById(R.id.select_template_activity_title_bar);
		mTitleBarView.setTitleName(mParentClockTemplate.getName());
		
		mSaveClockButton = (Button)findViewById(R.id.select_template_activity_save_clock_button);
		
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same cancel statistic as onBackPressed, recorded when the user leaves through
				// the title bar.
				if(mNeedDownloadSounds.size() > 0){
					ClockEventManager.getInstatnce().UMengEventCancelAddClockNeedDownloadRing();
				}
				finish();
			}
		});
		
		// The first save shows the terms image dialog, and both of its buttons go on to
		// beginAddClock; otherwise saving starts at once.
		mSaveClockButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!CommonSharePreference.isTermsOfUseShowed()){
					startImageContentDialog(getString(R.string.clock_alert_activity_title), 
							R.drawable.terms_of_use, 
							getString(R.string.common_button_i_know), 
							getString(R.string.common_button_nerver_show_again));
				}else{
					beginAddClock();
				}
			}
		});
		
		refreshSaveClockButton();
	}
	
	/**
	 * This button goes on without storing the shown flag, so the terms dialog appears again on the
	 * next save.
	 */
	@Override
	protected void processDialogImageContentRightButton() {
		super.processDialogImageContentRightButton();
		
		beginAddClock();
	}
	
	@Override
	protected void processDialogImageContentLeftButton() {
		// Stores that the terms were shown, so later saves go straight to beginAddClock.
		super.processDialogImageContentLeftButton();
		
		CommonSharePreference.saveTermsOfUseShowed(true);
		
		beginAddClock();
	}
	
	/**
	 * Only checks that the selection map has entries. addClocks checks again on the actual true
	 * values and shows the same alert if none are selected.
	 */
	private void beginAddClock(){
		//保存多个闹钟数据
		if(mSelectGroupClockListViewAdapter.mSelectedItemPositionMap.size() > 0){
			addClocks();
		}else{
			startAlertDialog(ZalveDorApp.getStringByResId(R.string.clock_add_clock_template_confirm_dialog_please_one_clock_title)
					, ZalveDorApp.getStringByResId(R.string.clock_add_clock_template_confirm_dialog_please_one_clock_content)
					, ZalveDorApp.getStringByResId(R.string.common_button_ok));
		}
	}
	
	/**
	 * 保存多个闹钟
	 */
	public void addClocks(){
		
		// Reused across save attempts, so it is emptied before the current selection is collected.
		mSelectedClocksList.clear();
		// One new tag per save, shared by all clocks saved together. It replaces the tag set
		// during loading.
		String uuid = UUID.randomUUID().toString();
		for(int i=0; i < mClocksList.size(); i++){
			// The map is keyed by row position, which matches the index in both mClocksList and
			// mClocksTemplateList.
			boolean isSelected = mSelectGroupClockListViewAdapter.mSelectedItemPositionMap.get(i);
			if(isSelected){
				ClockTemplate selectedClockTemplate = mClocksTemplateList.get(i);
				Clock clock = mClocksList.get(i);
				
				//选中的闹钟一个一个处理
				clock.setFromSameGroupTag(uuid);
				clock.setGroupVar(selectedClockTemplate.getGroupVar());
				
				ClockStatistics statistic = new ClockStatistics();
				// Links the saved clock to its own template id and the parent index id, together
				// with the clock's id string.
				statistic.setClockTemplateId(String.valueOf(selectedClockTemplate.getIndexId()));
				statistic.setClockTemplateParentIndexId(mParentIndexId);
				statistic.setClockTemplateIsDeleted(false);
				statistic.setClockUUID(clock.getClockIdStr());
				clock.setClockStatistics(statistic);
				//使用闹钟模板的官方图标
				clock.setClockIconKey(ClockTemplateManager.getInstatnce().getClockIconKeyByIndexId(mParentIndexId));
				//保存模板ID
				clock.setClockTemplateId(selectedClockTemplate.getIndexId());
				//标记为新添加的闹钟
				clock.setIsNewAdded(true);
				// App-wide flag that a clock was just added, set for each selected clock.
				ZalveDorApp.setHasNewAddedClock(true);
				mSelectedClocksList.add(clock);
			}
		}
		
		if(mSelectedClocksList.size() > 0){
			// Rebuilt on every save, because the selection may have changed since the last prompt.
			mNeedDownloadSounds.clear();
			for(Clock clock : mSelectedClocksList){
				//如果不是已有的默认铃声且没有铃声地址，则加入下载列表
				if(!ClockSounds.isDefaultSoundsExistInProjectOrSDcard(clock.getClockSoundFileName())){
					if(StrUtils.isEmpty(clock.getClockSoundPathUrl())){
						String mNeedDownloadSound = ClockSounds.getSoundFileNameByDisplayName(clock.getClockSoundFileName());
						addToNeedDownloadList(mNeedDownloadSound);
					}
				}
			}
			
			// With missing sounds, saving waits for the download to finish; otherwise it starts
			// right away.
			if(mNeedDownloadSounds.size() > 0){
				//点击保存闹钟时，显示下载铃声的提示
				showDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
			}else{
				addClockOpenSetGroupActivity();
			}
		}else{
			startAlertDialog(ZalveDorApp.getStringByResId(R.string.clock_add_clock_template_confirm_dialog_please_one_clock_title)
					, ZalveDorApp.getStringByResId(R.string.clock_add_clock_template_confirm_dialog_please_one_clock_content)
					, ZalveDorApp.getStringByResId(R.string.common_button_ok));
		}
	}
	
	private void addClockOpenSetGroupActivity(){
		//用户点击保存完成模板闹钟的编辑，进入保存数据库阶段
		ClockEventManager.getInstatnce().EventAddClockStartTemplateEditDone();
		
		// The task keeps a reference to mSelectedClocksList and works on the clocks as they were
		// set up in addClocks.
		startProgressDialog();
		AddClocksThread addClocksThread = new AddClocksThread(mSelectedClocksList, mParentClockTemplate, mIsOpenWakeUpGroup);
		addClocksThread.execute(new String[] { "" });
	}
	
	/**
	 * 把语音文件名加入到下载列表中
	 * @param soundName
	 */
	private void addToNeedDownloadList(String soundName){
		// Linear scan with equals; the first-seen order is kept, and that is the order in which
		// sounds are downloaded.
		boolean isNeedAdd = true;
		for(String soundInList : mNeedDownloadSounds){
			if(soundInList.equals(soundName)){
				isNeedAdd = false;
				break;
			}
		}
		
		if(isNeedAdd){
			mNeedDownloadSounds.add(soundName);
		}
	}
	
	/**
	 * 初始化模板闹钟列表
	 */
	public void initNormalGroupsList(){
		mTemplateClocksListView = (ListView)findViewById(R.id.select_template_activity_clock_listview);
		
		// The header appears only when there are templates and the parent's group variable is one
		// of these four values. It is set up from the last child template together with the
		// parent.
		String groupClockVar = mParentClockTemplate.getGroupVar();
        if(mClocksTemplateList != null && mClocksTemplateList.size() > 0
        		&& ("$group_time".equals(groupClockVar) || "$clock_time".equals(groupClockVar)
            	|| "$advance_time".equals(groupClockVar) || "$clock_advanced_time".equals(groupClockVar))){
        	
        	mSetClockTimeView = new SetClockTimeView(mTemplateClocksListView.getContext(), 
        			mClocksTemplateList.get(mClocksTemplateList.size() - 1), mParentClockTemplate);
    		mTemplateClocksListView.addHeaderView(mSetClockTimeView);
		}
        
		// The adapter shows mClocksList directly; the parent's select-all flag decides whether
		// rows start out selected.
		mSelectGroupClockListViewAdapter = new SelectTemplateClockAdapter(this, mClocksList,
				mParentClockTemplate.isSelectedAll());
		
		mTemplateClocksListView.setAdapter(mSelectGroupClockListViewAdapter);
		mTemplateClocksListView.setItemsCanFocus(false);
		// Multiple choice mode, with item focus turned off so row clicks reach the listener.
		mTemplateClocksListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mTemplateClocksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				ClockEventManager.getInstatnce().EventAddClockSelectT2();
				
				// Click positions count the header, so it is subtracted: with one header, position
				// 3 is row 2. A click on the header gives -1 and is ignored.
				int listPosition = position;
				if(mTemplateClocksListView.getHeaderViewsCount() > 0){
					listPosition = position - mTemplateClocksListView.getHeaderViewsCount();
				}
				
				if(listPosition >= 0){
					ClockTemplate mEditingClockTemplate = mClocksTemplateList.get(listPosition);
					Clock clock = mClocksList.get(listPosition);
					if(clock != null){
						Intent intent = new Intent(SelectTemplateClocksActivity.this, TemplateClockEditActivity.class);
						intent.putExtra("EXTRA_KEY_CLOCK", clock);
						// Linkage is asked for whenever the template lists any linkage items; the
						// item string itself goes along for the editor.
						intent.putExtra("EXTRA_KEY_NEED_LINAAGE_CLOCK", 
								!StrUtils.isEmpty(mEditingClockTemplate.getLinkageItems()));
						intent.putExtra("EXTRA_KEY_NEED_LINAAGE_ITEMS", 
								mEditingClockTemplate.getLinkageItems());
						startActivityForResult(intent, REQUEST_CODE_EDIT_CLOCK_NEED_LINKAGE);
					}
					
					// Stored even when the clock is null; onActivityResult uses it to mark the row
					// selected and find the edited clock.
					mSelectedClockListViewPosition = listPosition;
				}
			}
		});
	}
	
	/**
	 * 同组闹钟联动
	 * @param clock 联动的目标闹钟
	 * @param position 该闹钟在列表中的位置
	 */
	private void linkageSameGroupClocks(Clock clock, int position){
		
		// The linkage items come from the edited clock's own template.
		String linkedItems = mClocksTemplateList.get(position).getLinkageItems();
		
		// The edited row gets the returned clock. Every other row copies only the fields whose
		// keys appear in the edited template's linkage string, checked with substring matches.
		for (int i = 0; i < mClocksList.size(); i++) {
			Clock clockSameGroup = mClocksList.get(i);
			//修改当前选中的闹钟
			if(i == position){
				mClocksList.set(i, clock);
			//不修改当前选中的闹钟
			}else{
				//日期和时间同时联动
				if(linkedItems.contains("trigger_date") && linkedItems.contains("trigger_time")){
					// With both keys the whole date and time object is copied, so hour, minute and
					// date all match the edited clock.
					clockSameGroup.setClockTime(clock.getClockTime());
					
				//只联动日期
				}else if(linkedItems.contains("trigger_date")){
					// Date only: year, month and day come from the edited clock, hour and minute
					// stay, and seconds become 0. For example, an edited clock on day D at 07:30
					// moves a 21:00 clock to day D at 21:00.
					ClockDateTime clockSameGroupTime = clockSameGroup.getClockTime();
					ClockDateTime nextClockTime = 
							new ClockDateTime(clock.getClockTime().getLocalYear(), 
												clock.getClockTime().getLocalMonth(), 
												clock.getClockTime().getLocalDay(),
												clockSameGroupTime.getLocalHour(),
												clockSameGroupTime.getLocalMinute(),
												0, false);
				
					clockSameGroup.setClockTime(nextClockTime);
					
				//只联动小时钟
				}else if(linkedItems.contains("trigger_time")){
					// Time only: the clock keeps its own date and takes the edited hour and
					// minute, with seconds set to 0.
					ClockDateTime clockSameGroupTime = clockSameGroup.getClockTime();
					ClockDateTime nextClockTime = 
							new ClockDateTime(clockSameGroupTime.getLocalYear(),
									clockSameGroupTime.getLocalMonth(),
									clockSameGroupTime.getLocalDay(),
									clock.getClockTime().getLocalHour(), 
									clock.getClockTime().getLocalMinute(),
									0, false);
					clockSameGroup.setClockTime(nextClockTime);
				}
				//联动提前时间
				if(linkedItems.contains("trigger_ahead_time")){
					clockSameGroup.setAheadTime(clock.getAheadTime());
				}
				
				
				//联动闹钟的周期
				if(linkedItems.contains("type") 
						|| linkedItems.contains("trigger_day_of_week")
						|| linkedItems.contains("trigger_day_of_month")){
					// Any of the three cycle keys copies both the cycle type and the trigger days,
					// so the two always move together.
					clockSameGroup.setCycleType(clock.getCycleType());
					clockSameGroup.setTriggerDaysOfCycle(clock.getTriggerDaysOfCycle());
				}
				
				//联动铃声
				if(linkedItems.contains("ring")){
					// Only the sound file name is copied.
					clockSameGroup.setClockSoundFileName(clock.getClockSoundFileName());
				}
				
				//振动
				if(linkedItems.contains("shake")){
					clockSameGroup.setVibrator(clock.isVibrator());
				}
				
				//渐强
				if(linkedItems.contains("crescendo")){
					clockSameGroup.setSoundCrescendo(clock.isSoundCrescendo());
				}
				
				//闹钟动作
				if(linkedItems.contains("action")){
					clockSameGroup.setClockAction(clock.getClockAction());
				}
				
				//联动闹钟备注
				if(linkedItems.contains("note")){
					clockSameGroup.setClockNote(clock.getClockNote());
				}
			}
		}
	}
	
	/**
	 * 设置组内时间
	 * @param clockTime
	 * @param aheadTime
	 */
	private void setSelectedClockTime(ClockDateTime clockTime, long aheadTime){
		// Does nothing without the header. Date and time variables update the header with the
		// clock time, advance variables with the ahead time, and other variables are ignored.
		if(mSetClockTimeView != null
				&& mTemplateClocksListView.getHeaderViewsCount() > 0){
			
			String groupClockVar = mParentClockTemplate.getGroupVar();
			if("$group_time".equals(groupClockVar)
					|| "$clock_time".equals(groupClockVar)){
				mSetClockTimeView.updateSelectedTime(clockTime);
				
            }else if("$advance_time".equals(groupClockVar) || "$clock_advanced_time".equals(groupClockVar)){
            	mSetClockTimeView.updateSelectedTime(aheadTime);
            }
		}
	}
	
	/**
	 * Only the stop-scroll action does anything; the in-scroll action it is registered for is
	 * ignored. While the screen is in front, the header's value is written into every clock in the
	 * list, selected or not.
	 */
	public class AdjustTimeScrollReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				if(!StrUtils.isEmpty(action)){
					if("com.callanix.talent.ZalveDorApp.BROADCAST_ADJUST_TIME_VIEW_STOP_SCROLL".equals(action)){
						
						// The editor screen sends the same broadcasts, so the change applies only
						// while this screen is in front.
						if(mSetClockTimeView != null && mIsInFront){
							String groupClockVar = mParentClockTemplate.getGroupVar();
							if("$group_time".equals(groupClockVar)
									|| "$clock_time".equals(groupClockVar)){
								
								ClockDateTime clockTime = mSetClockTimeView.getClockDateTime();
								for (Clock clock : mClocksList) {
									clock.setClockTime(clockTime);
								}
								mSelectGroupClockListViewAdapter.notifyDataSetChanged();
								
				            }else if("$advance_time".equals(groupClockVar) || "$clock_advanced_time".equals(groupClockVar)){
				            	
				            	long aheadTime = mSetClockTimeView.getAheadTime();
				            	for (Clock clock : mClocksList) {
									clock.setAheadTime(aheadTime);
								}
								mSelectGroupClockListViewAdapter.notifyDataSetChanged();
				            }
						}
					}
				}
			}
		}
	}
	
	//下载语音文件时的进度及结果刷新
	private Handler mProgessHandler= new Handler() {
		
		// Created as a field on the UI thread, so every case runs on the UI thread and may touch
		// dialogs and the adapter.
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch(msg.what){
					case HANDLER_MSG_WHAT_DOWNLOAD_PROGRESS:
						Bundle b = msg.getData();
						if(b != null){
							// Whole-number percentage capped at 100: 512 of 2048 bytes gives 25.
							int value = downLoadFileSize*100/fileSize;
							if (value > 100) {
								value = 100;
							}
							
							setDownloadProgress(Integer.toString(value));							
						}
						break;
					// All files are done: the dialog closes and the save task starts, as it would
					// have with no missing sounds.
					case HANDLER_MSG_WHAT_DOWNLOAD_FINISH:
						removeDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
						addClockOpenSetGroupActivity();
						mSelectGroupClockListViewAdapter.notifyDataSetChanged();
						break;
					case HANDLER_MSG_WHAT_DOWNLOAD_FAILED:
						
						// Sent once, when the first file fails or when closing the input stream
						// fails; the thread stops downloading after it.
						removeDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
						startAlertDialog(getString(R.string.clock_add_download_ring_dialog_title), 
								getString(R.string.clock_add_download_ring_dialog_download_falied) 
								+ ", " + getString(R.string.clock_add_download_ring_dialog_download_falied_check_network), 
								getString(R.string.common_button_ok));
						
						mSelectGroupClockListViewAdapter.notifyDataSetChanged();
						break;
					case HANDLER_MSG_WHAT_REFRESH_LIST:
						// Sent after a cancel or failure once the thread ends; it only closes the
						// dialog and refreshes.
						removeDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
						mSelectGroupClockListViewAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
			super.handleMessage(msg);
		}
	};

	
	
	/**
	 * Assumes mCurrentDialog is the confirm dialog. The text shows the sound's display name and
	 * percentage, and the title the file count, such as "(2/3)".
	 */
	public void setDownloadProgress(String value) {
	
		String downloadingRingName = ClockSounds.getSoundDisplayNameByFileName(mDownloadingSoundFileName);
		
		((CommonDialogConfirm)mCurrentDialog).setDialogContext(
				downloadingRingName 
				+ getString(R.string.clock_add_download_ring_dialog_downloading) 
				+ value + "%");
		
		String downloagProportion = (downloadingSoundIndex+1) + "/" + mNeedDownloadSounds.size();
		((CommonDialogConfirm)mCurrentDialog).setDialogTitle(
				getString(R.string.clock_add_download_ring_dialog_title)
				+ "(" + downloagProportion + ")");
	}

	public void downloadFile(String downloadRingHttpUrl, String soundName) throws IOException {
		
		// Refuses names that would resolve outside the sound directory before any connection is
		// made.
		if (!isInSoundsDir(soundName)) {
			throw new IOException("invalid sound file name: " + soundName);
		}
		
		String downloadFinalURL = downloadRingHttpUrl + soundName;
		MLog.v(TAG, downloadFinalURL);
		
		try {
			URL myURL = new URL(downloadFinalURL);
			//建立连接
			urlConnection = myURL.openConnection();
			// The cast assumes the URL is http or https; the connect timeout is 5000 ms.
			httpUrlConnection = (HttpURLConnection)urlConnection;
			//超过5秒不能连接终止
			httpUrlConnection.setConnectTimeout(5000);
			httpUrlConnection.connect();
			//下载文件的输入流
			inputStream = httpUrlConnection.getInputStream();
			//获取大小
			fileSize = httpUrlConnection.getContentLength();
			// getContentLength returns -1 when the server sends no length. Rejecting zero or less
			// also keeps the progress division valid.
			if (fileSize <= 0) {
				MLog.e(TAG, "无法获知文件大小");
				throw new RuntimeException("无法获知文件大小 ");
			}
			if (inputStream == null) {
				throw new RuntimeException("stream is null");
			}
			//创建本地输出文件
			fileOutputStream = new FileOutputStream(ZalveDorApp.DIR_CLOCK_SOUNDS + soundName);
			//stream to fill file
			byte buf[] = new byte[1024];
			downLoadFileSize = 0;
			while (true) {
				//循环读取
				int numread = inputStream.read(buf);
				if (numread == -1) {
					break;
				}
				fileOutputStream.write(buf, 0, numread);
				downLoadFileSize += numread;
				
				// One progress message per read; a 3000-byte file read in full 1024-byte chunks
				// sends three.
				sendMsg(HANDLER_MSG_WHAT_DOWNLOAD_PROGRESS);
			}
			
		} finally{
			// A failure while closing the input is reported as a download failure and stops the
			// loop.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ex) {
				MLog.e("tag", "error: " + ex.getMessage(), ex);
				sendMsg(HANDLER_MSG_WHAT_DOWNLOAD_FAILED);
				mCanRun = false;
			}
			if(fileOutputStream != null){
				fileOutputStream.close();
			}
			// The connection is closed on every path, including after a cancel has already
			// disconnected it.
			if(httpUrlConnection != null){
				httpUrlConnection.disconnect();
			}
		}
	}

	/**
	 * 判断铃声文件是否位于铃声目录内
	 * @param soundName 铃声文件名
	 */
	private static boolean isInSoundsDir(String soundName) {
		try {
			// Canonical paths resolve ".." parts, so a name like "../x" ends up outside the base
			// directory and is rejected. Any IOException also gives false.
			String basePath = new File(ZalveDorApp.DIR_CLOCK_SOUNDS).getCanonicalPath();
			String targetPath = new File(ZalveDorApp.DIR_CLOCK_SOUNDS + soundName).getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 发送消息
	 * @param flag 消息类型
	 */
	private void sendMsg(int flag) {
		// Carries only the code; the handler reads the sizes and names from the fields.
		Message msg = new Message();
		msg.what = flag;
		mProgessHandler.sendMessage(msg);
	}

	/**
	 * Downloads the queued sounds in order on its own thread. It stops at the first failure or
	 * when the user cancels, and shares the index, name, size and connection fields with the UI
	 * thread.
	 */
	public class DownloadSoundsThred extends Thread{

		@Override
		public void run() {
			super.run();
			//创建 下载目录
			if (!FileUtils.exists(ZalveDorApp.DIR_CLOCK_SOUNDS)) {
				FileUtils.createDir(ZalveDorApp.DIR_CLOCK_SOUNDS);
			}
			
			String fileName = "";
			// Checking mCanRun in the loop condition lets a cancel or failure stop before the next
			// file.
			for(int i = 0; i < mNeedDownloadSounds.size() && mCanRun; i++){
				
				downloadingSoundIndex = i;
				fileName = mNeedDownloadSounds.get(downloadingSoundIndex);
				try {
					mDownloadingSoundFileName = fileName;
					// The system property overrides the base address when set.
					downloadFile(System.getProperty("zalvedor.rings", DOWNLOAD_RING_HTTP_URL), fileName);
				} catch (Exception e) {
					// A cancel clears mCanRun before the disconnect makes the read throw, so a
					// cancelled download does not show the failure alert.
					if(mCanRun){
						MLog.e(TAG, "声音下载失败： " + fileName);
						e.printStackTrace();
						
						mCanRun = false;
						sendMsg(HANDLER_MSG_WHAT_DOWNLOAD_FAILED);
					}
					//删除出错的音频文件
					if (isInSoundsDir(fileName)) {
						FileUtils.deleteFile(ZalveDorApp.DIR_CLOCK_SOUNDS + fileName);
					}
				}
			}
			
			// The finish message is sent only if no file failed and nothing was cancelled.
			if(mCanRun){
				sendMsg(HANDLER_MSG_WHAT_DOWNLOAD_FINISH);
			}else{
				// Deletes the last file tried; after a cancel this is the partly written one.
				if (isInSoundsDir(fileName)) {
					FileUtils.deleteFile(ZalveDorApp.DIR_CLOCK_SOUNDS + fileName);
				}
				sendMsg(HANDLER_MSG_WHAT_REFRESH_LIST);
			}
		}
	}
	
}
