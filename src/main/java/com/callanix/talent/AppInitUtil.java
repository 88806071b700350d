/*
 * Runs the app's start-up work on a background AsyncTask and tells the caller through IFeedback
 * when it is done. The background step moves clocks out of the old table and re-registers their
 * system alarms. It starts the reset service and, if enabled, the float window service, and seeds
 * recommendation templates or sample clocks when their stores are empty. It then creates the
 * storage folders, logs the session in, sleeps for the requested delay and clears new-added flags.
 * onPostExecute then runs on the main thread and calls the feedback.
 */
package com.callanix.talent;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.clock.MockClocks;
import com.callanix.talent.clock.MockRecommendClocks;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.RecommendClock;
import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.database.ClockDbUtils;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.database.MainScreenHelpDbUtils;
import com.callanix.talent.common.database.RecommendClockUtils;
import com.callanix.talent.common.database.UserDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.FileUtils;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.service.ClockNotificationService;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.service.ResetAllClocksService;
import com.callanix.talent.view.floatview.FloatWindowService;
import com.callanix.talent.view.main.MainScreenHelp;

import java.util.ArrayList;
import java.util.List;

public class AppInitUtil {

	public static final String LOG_TAG = "AppInitUtil";

	private static AppInitUtil mInstance;

	public static synchronized AppInitUtil getInstance() {
		if (mInstance == null) {
			mInstance = new AppInitUtil();
		}
		return mInstance;
	}

	/**
	 * Each call builds a new task, because an AsyncTask can execute only once; the platform
	 * expects creation and execute() on the main thread, as the splash activity's onCreate does.
	 */
	public void startInitAppThread(IFeedback feedback, int delayMillis) {
		ApplicationInitializationTask initTask = new ApplicationInitializationTask(
				feedback, delayMillis);
		initTask.execute();
	}

	/**
	 * Rewrites the help record when there is none or its stored version differs from the installed
	 * version code, clearing all four flags. The old stored version is read before the overwrite,
	 * with "0" standing for no record; if it is in the list, active clocks are repaired. Example:
	 * stored "1.1.3" with installed code "12" writes ("12", false, false, false, false) and runs
	 * the repair; stored "12" does nothing.
	 */
	private void updateMainScreenHelpDatabase() {
		MainScreenHelp mainScreenHelp = MainScreenHelpDbUtils.getInstance(
				ZalveDorApp.getContext()).getMainScreenHelp();
		if (mainScreenHelp == null
				|| (mainScreenHelp != null && !mainScreenHelp
						.getCurrentVersion().equals(
								ZalveDorApp.getAppVersionCode()))) {
			ArrayList<String> needUpdateVersions = new ArrayList<String>();
			needUpdateVersions.add("0");
			needUpdateVersions.add("1.1.1");
			needUpdateVersions.add("1.1.2");
			needUpdateVersions.add("1.1.3");
			needUpdateVersions.add("1.1.4");
			String currentVersion = "0";
			if (mainScreenHelp != null) {
				currentVersion = mainScreenHelp.getCurrentVersion();
			}
			mainScreenHelp = new MainScreenHelp(ZalveDorApp.getAppVersionCode(), false, false, false, false);
			MainScreenHelpDbUtils.getInstance(ZalveDorApp.getContext()).addMainScreenHelp(mainScreenHelp);
			if (ZalveDorApp.getAppVersionCode().equals(mainScreenHelp.getCurrentVersion())) {
				if (needUpdateVersions.contains(currentVersion)) {
					loopAndUpdateErrorClocks(currentVersion);
				}
			}
		}
	}
	
	/**
	 * Repairs each active clock in at most one way: an empty Chinese date-time is filled from the
	 * clock time; otherwise an alert year before 2000 is recomputed as clock time minus ahead time
	 * plus alert-later time (e.g. T, 600000, 0 gives T - 600000 ms). Null entries are logged and
	 * skipped; oldVersion only affects logging.
	 */
	private void loopAndUpdateErrorClocks(String oldVersion) {
		List<Clock> cloksList = ClocksManager.getInstance().getActiveClockList(true);
		Clock clock = null;
		for (int i = 0; i < cloksList.size(); i++) {
			clock = cloksList.get(i);
			if (clock == null) {
				MLog.e(LOG_TAG, "Why get null clock?");
				continue;
			}
			if (clock.getChineseDateTime() == null || clock.getChineseDateTime().equals("")) {
				clock.setChineseDateTime(clock.getClockTime());
				clock.update();
			} else if (clock.getClockAlertTime().getLocalYear() < 2000) {
				clock.setClockAlertTime(new ClockDateTime(clock.getClockTime().getLocalTimeInMillis() - clock.getAheadTime() + clock.getAlertLaterTime()));
				clock.update();
			}
			if (!oldVersion.equals("1.1.4")) {
				Log.v(LOG_TAG, "UpdateErrorClocksThread.run()");
			}
		}
	}

	/**
	 * Marks a template as already recommended when an active clock matches it, saving that change
	 * and breaking out so each template is updated at most once. A clock matches if its group name
	 * equals the template name, or its name contains the template name with every occurrence of
	 * the first literal removed. The one special template is matched only by the two other
	 * literals and never by the general rule.
	 */
	private void updateRecommendClocks(List<RecommendClock> recommendClockList) {
		List<Clock> cloksList = ClocksManager.getInstance()
				.getActiveClockList(true);
		if (cloksList == null || cloksList.size() == 0) {
			return;
		}

		for (RecommendClock rc : recommendClockList) {
			for (Clock clock : cloksList) {
				// Unnamed clocks are skipped before either rule, so the group-name rule cannot
				// match them.
				if (StrUtils.isEmpty(clock.getClockName())) {
					continue;
				}

				String compairName = rc.getTemplateName().replace(
						"闹钟",
						"");
				Log.v(LOG_TAG,
						compairName + " -- " + clock.getClockName());

				if (rc.getTemplateName().equals(
						"星座运势")) {
					if (clock.getClockName().contains("今日运势")
							|| clock.getClockName().contains("明日运势")) {
						// recommended already
						rc.setIsNeedRecommend(false);
						RecommendClockUtils
								.getInstance(ZalveDorApp.getContext())
								.updateRecommendClock(rc);
						Log.v(LOG_TAG,
								"已推荐" + clock.getClockName());
						break;
					} else {
						// continue rather than break, so the remaining clocks are still checked
						// for this template.
						continue;
					}
				}

				if (clock.getClockGroupName().equals(rc.getTemplateName())
						|| clock.getClockName().contains(compairName)) {
					// recommended already
					rc.setIsNeedRecommend(false);
					RecommendClockUtils
							.getInstance(ZalveDorApp.getContext())
							.updateRecommendClock(rc);
					Log.v(LOG_TAG,
							"已推荐" + clock.getClockName());
					break;
				}
			}
		}
	}

	/**
	 * The base folder is first in the array, ahead of its subfolders.
	 */
	private void initDir() {
		String[] dirs = { ZalveDorApp.DIR_BASE,
				ZalveDorApp.DIR_HEADER_IMAGE,
				ZalveDorApp.DIR_CLOCK_TEMPLATE, ZalveDorApp.DIR_CLOCK_TEMP,
				ZalveDorApp.DIR_CLOCK_SHARE, ZalveDorApp.DIR_CLOCK_IMAGES,
				ZalveDorApp.DIR_CLOCK_SOUNDS, ZalveDorApp.DIR_CACHE };
		for (int i = 0; i < dirs.length; i++) {
			String dir = dirs[i];
			FileUtils.createDir(dir);
		}
	}

	/**
	 * For each clock in the old table, cancels its system alarm by broadcast request code, saves
	 * it with createOrUpdate, then schedules it again; the old table is emptied afterwards. The
	 * delete runs even when the list is empty or null.
	 */
	private void moveClockToNewDb() {
		// move old clocks to new db
		ArrayList<Clock> clocks = ClockDbUtils.getInstance(
				ZalveDorApp.getContext()).getActiveClockList(true);
		if (clocks != null && clocks.size() > 0) {
			for (Clock clock : clocks) {
				ClocksManager.getInstance().removeAlarmFromAndroidSystem(
						ZalveDorApp.getContext(),
						clock.getBroadcastRequestCode());
				clock.createOrUpdate();
				ClocksManager.getInstance().scheduleAlarmInAndroidSystem(
						ZalveDorApp.getContext(), clock);
			}
		}

		// clear all old clocks from table
		ClockDbUtils.getInstance(ZalveDorApp.getContext())
				.deleteAllOldClocks();
	}

	/**
	 * Non-static inner class, so its background step can call the singleton's private helpers.
	 */
	public class ApplicationInitializationTask extends
			AsyncTask<Void, Void, Void> {

		private IFeedback feedback;

		/**
		 * Milliseconds to sleep near the end of doInBackground; a negative value skips the sleep.
		 */
		private int delayMills = 0;

		public ApplicationInitializationTask(IFeedback feedback, int delayMills) {
			this.feedback = feedback;
			this.delayMills = delayMills;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		/**
		 * Reports success at most once and drops the reference to the caller afterwards.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// start clock notification service
			ZalveDorApp.getContext().startService(
					new Intent(ZalveDorApp.getContext(),
							ClockNotificationService.class));
			NotificationUtils.onOffNotification();
			if (feedback != null) {
				feedback.processFeedback(IFeedback.FR_SUCCESS, "", true, null);
				feedback = null;
			}
		}

		/**
		 * Migration runs before any other clock work; template seeding comes before matching; the
		 * user lookup chooses between seeding sample clocks and the help-record upgrade.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			// move clock to new database
			moveClockToNewDb();

			UserDbUtils.getInstance(ZalveDorApp.getContext())
					.getUserByUserId(
							LoginSession.getInstance().getSessionLoginId());

			// reset the clocks
			Intent intent = new Intent(ZalveDorApp.getContext(),
					ResetAllClocksService.class);
			intent.putExtra("INTENT_KEY_RESET_CLOCK_REASON",
					"no_alert_detect_appstart");
			ZalveDorApp.getContext().startService(intent);

			if (CommonSharePreference.isFloatViewOn()) {
				Intent intentFloat = new Intent(ZalveDorApp.getContext(),
						FloatWindowService.class);
				ZalveDorApp.getContext().startService(intentFloat);
			}

			List<RecommendClock> recommendList = RecommendClockUtils
					.getInstance(ZalveDorApp.getContext())
					.getAllRecommendClockList(false);
			// Seeding and matching run only when no templates are stored; the list is read again
			// so matching sees the seeded rows.
			if ((recommendList == null || recommendList.size() == 0)) {
				MockRecommendClocks.mockRecommendClocks(ZalveDorApp
						.getContext());
				recommendList = RecommendClockUtils.getInstance(
						ZalveDorApp.getContext()).getAllRecommendClockList(
						false);

				updateRecommendClocks(recommendList);
			}
			User user = UserDbUtils.getInstance(ZalveDorApp.getContext())
					.getUserByUserId(
							LoginSession.getInstance().getSessionLoginId());
			if (user == null) {
				MockClocks.mockClocks(ZalveDorApp.getContext());
			} else {
				updateMainScreenHelpDatabase();
			}
			// create Directories the app used if not exist
			initDir();

			LoginSession.getInstance().login();

			// Delays onPostExecute, and so the caller's callback, by at least delayMills; an
			// interrupt only ends the sleep early.
			if (delayMills >= 0) {
				try {
					Thread.sleep(delayMills);
				} catch (InterruptedException e) {
				}
			}

			// Only clocks that still carry the new-added flag are changed and saved.
			List<Clock> cloksList = ClocksManager.getInstance().getActiveClockList(true);
			for (Clock clock : cloksList) {
				if (clock.isNewAdded()) {
					clock.setIsNewAdded(false);
					clock.update();
				}
			}
			
			CityInfo cityInfo = CurrentCityDbUtils
					.getInstance(ZalveDorApp.getContext()).getCityInfo();
			if (cityInfo != null && cityInfo.getCityCode() == 0) {
				// drop a stored city without a valid city code
				CurrentCityDbUtils.getInstance(ZalveDorApp.getContext())
						.deleteCity();
			}
			return null;
		}
	}
}
