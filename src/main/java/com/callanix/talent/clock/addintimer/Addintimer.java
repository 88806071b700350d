/*
 * Parses, builds and runs the phone tasks an alarm can perform when it rings. A task is created by
 * type through getAddintimer, or parsed from a saved protocol string by getAddintimerByPro.
 * toProtocol turns it back into that string. While the user edits, render draws the task's fields
 * into a form. Text rows write straight into mValues, and picker rows are filled by
 * onActivityResult. isValidated then checks mValues field by field. When the alarm rings,
 * runAction reads the chosen action and mValues to call the matching Android service. The camera,
 * audio-record and fake-call types override runAction in subclasses.
 */
package com.callanix.talent.clock.addintimer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.entity.InstalledAppInfo;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.add.action.SetClockActionActivity;
import com.callanix.talent.view.add.action.SetClockActionAppActivity;
import com.callanix.talent.view.add.action.SetClockActionTaActivity;
import com.callanix.talent.view.add.action.SetClockActionWebsiteActivity;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务闹钟：闹钟响起时自动完成的一项手机操作（飞行模式、WiFi、移动数据、蓝牙、短信、电话、网页、应用、
 * 模拟短信、拍照、录音、模拟来电）。
 * <p>
 * 保存在闹钟的 action 中，格式为 "timer://类型?action=操作&键=值..."，值经 Uri.encode 编码，例如
 * "timer://message?action=send&name=Ta&number=10086&content=..."。拍照、录音和模拟来电由子类完成。
 */
public class Addintimer {
    public static final String LOG_TAG = "Addintimer";

    // 任务类型，与 ClockMethodSelectionView 传入的一致
    public static final String TYPE_OFFLINE = "offline";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_MOBILE_CONNECTED = "mobile_connected";
    public static final String TYPE_BLUETOOTH = "bluetooth";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_CALL = "call";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_APP = "app";
    public static final String TYPE_FAKE_SMS = "fake_sms";
    public static final String TYPE_CAMERA = "camera";
    public static final String TYPE_AUDIO_RECORD = "audio_record";
    public static final String TYPE_FAKE_CALL = "fake_call";

    // 协议中的键
    public static final String KEY_ACTION = "action";
    public static final String KEY_NAME = "name";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_URL = "url";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_MINUTES = "minutes";

    /**
     * runAction only tests for ACTION_ON, so for the four toggle types any other action value,
     * ACTION_OFF included, turns the feature off.
     */
    public static final String ACTION_ON = "on";
    public static final String ACTION_OFF = "off";

    // 表单项的种类：直接输入、选联系人、选网址、选应用
    protected static final int FIELD_TEXT = 0;
    /**
     * FIELD_TEXT and FIELD_NUMBER rows are typed into and saved on every edit; FIELD_NUMBER only
     * changes the keyboard to digits.
     */
    protected static final int FIELD_NUMBER = 1;
    /**
     * FIELD_CONTACT, FIELD_SITE and FIELD_APP rows are not editable and get their value from a
     * picker screen opened by startPicker.
     */
    protected static final int FIELD_CONTACT = 2;
    protected static final int FIELD_SITE = 3;
    protected static final int FIELD_APP = 4;

    // 表单启动的选择页面的请求码，与 ClockAddEditActivity 自己的请求码不重叠
    public static final int REQUEST_CODE_PICK_CONTACT = 0x0A01;
    public static final int REQUEST_CODE_PICK_SITE = 0x0A02;
    public static final int REQUEST_CODE_PICK_APP = 0x0A03;

    /**
     * Used by the TYPE_WEB branch of runAction to decide whether a stored address already has a
     * scheme.
     */
    private static final String URL_PREFIX_HTTP = "http://";
    private static final String URL_PREFIX_HTTPS = "https://";

    /**
     * Chooses the branch in runAction and is written as the part before '?' in toProtocol, so it
     * must be one of the TYPE_ constants for getAddintimerByPro to read it back.
     */
    protected final String mType;
    private final int mNameResId;
    private final int mCycleResId;
    /**
     * mOperations and mActions are parallel: index i of one matches index i of the other, so
     * operations must not be longer than actions or setActionByOP would index past the end.
     */
    private final String[] mOperations;
    private final String[] mActions;
    /**
     * Insertion order of field() calls sets both the row order in render and which missing field
     * isValidated reports first.
     */
    private final List<Field> mFields = new ArrayList<Field>();

    protected String mAction;
    /**
     * A LinkedHashMap so toProtocol writes keys in the order they were first put, giving a stable
     * string for the same inputs.
     */
    protected final Map<String, String> mValues = new LinkedHashMap<String, String>();
    /**
     * Set only by render; until then isValidated shows no toast and startPicker has no activity to
     * start from.
     */
    protected Activity mActivity;

    /**
     * 表单中的一项：键、标题、种类，以及显示它的输入框。
     */
    private static class Field {
        String key;
        String label;
        int kind;
        /**
         * Null until render inflates the row, which is why refreshField checks it before updating.
         */
        EditText valueView;

        Field(String key, String label, int kind) {
            this.key = key;
            this.label = label;
            this.kind = kind;
        }
    }

    /**
     * @param operations 操作名（显示为闹钟标题），与 actions 一一对应，第一个为默认操作
     * @param cycleResId 默认的重复方式，0 表示不指定
     */
    protected Addintimer(String type, int nameResId, int cycleResId, String[] operations, String[] actions) {
        mType = type;
        mNameResId = nameResId;
        mCycleResId = cycleResId;
        mOperations = operations;
        mActions = actions;
        // The first action is the default, so actions needs at least one element or this line
        // throws.
        mAction = actions[0];
    }

    /**
     * Returns this so factory cases can chain fields; each call adds one form row and one required
     * value.
     */
    protected Addintimer field(String key, String label, int kind) {
        mFields.add(new Field(key, label, kind));
        return this;
    }

    /**
     * 按类型创建任务，类型为 null 或未知时返回 null。
     */
    public static Addintimer getAddintimer(String type) {
        // Checked first because switching on a null String throws NullPointerException.
        if (type == null) {
            return null;
        }
        // One array is shared by the four toggle types; it is only read, never changed, so sharing
        // it is harmless.
        String[] onOff = new String[]{ACTION_ON, ACTION_OFF};
        switch (type) {
            case TYPE_OFFLINE:
                return new Addintimer(type, R.string.main_activity_add_clock_set_offline,
                        R.string.clock_period_once_every_day, new String[]{"开启飞行模式", "关闭飞行模式"}, onOff);
            case TYPE_WIFI:
                return new Addintimer(type, R.string.main_activity_add_clock_set_wifi,
                        R.string.clock_period_once_every_day, new String[]{"打开WiFi", "关闭WiFi"}, onOff);
            case TYPE_MOBILE_CONNECTED:
                return new Addintimer(type, R.string.main_activity_add_clock_set_2g_3g,
                        R.string.clock_period_once_every_day, new String[]{"打开移动数据", "关闭移动数据"}, onOff);
            case TYPE_BLUETOOTH:
                return new Addintimer(type, R.string.main_activity_add_clock_set_bluetooth,
                        R.string.clock_period_once_every_day, new String[]{"打开蓝牙", "关闭蓝牙"}, onOff);
            case TYPE_MESSAGE:
                return new Addintimer(type, R.string.main_activity_add_clock_send_message,
                        R.string.clock_period_no_repeat, new String[]{"发送短信"}, new String[]{"send"})
                        .field(KEY_NAME, "联系人", FIELD_CONTACT)
                        .field(KEY_CONTENT, "短信内容", FIELD_TEXT);
            case TYPE_CALL:
                return new Addintimer(type, R.string.main_activity_add_clock_call,
                        R.string.clock_period_no_repeat, new String[]{"拨打电话"}, new String[]{"call"})
                        .field(KEY_NAME, "联系人", FIELD_CONTACT);
            case TYPE_WEB:
                return new Addintimer(type, R.string.main_activity_add_clock_open_web,
                        R.string.clock_period_no_repeat, new String[]{"打开网页"}, new String[]{"open"})
                        .field(KEY_URL, "网址", FIELD_SITE);
            case TYPE_APP:
                return new Addintimer(type, R.string.main_activity_add_clock_open_app,
                        R.string.clock_period_no_repeat, new String[]{"打开应用"}, new String[]{"open"})
                        .field(KEY_PACKAGE, "应用", FIELD_APP);
            case TYPE_FAKE_SMS:
                return new Addintimer(type, R.string.main_activity_add_clock_open_fake_sms,
                        R.string.clock_period_no_repeat, new String[]{"接收模拟短信"}, new String[]{"receive"})
                        .field(KEY_NAME, "发件人", FIELD_TEXT)
                        .field(KEY_CONTENT, "短信内容", FIELD_TEXT);
            // These three types have their own runAction and isSilenceMode, and declare their
            // fields in their own constructors.
            case TYPE_CAMERA:
                return new CameraTimer();
            case TYPE_AUDIO_RECORD:
                return new AudioRecordTimer();
            case TYPE_FAKE_CALL:
                return new FakeCallTimer();
            default:
                return null;
        }
    }

    /**
     * 从闹钟的 action 解析出任务；不是以 Clock.CLOCK_ADDIN_TIMER 开头的 action 返回 null。
     */
    public static Addintimer getAddintimerByPro(String action) {
        // Any action not starting with the prefix belongs to another kind of alarm and yields
        // null, so callers can test with a null check.
        if (action == null || !action.startsWith(Clock.CLOCK_ADDIN_TIMER)) {
            return null;
        }
        String body = action.substring(Clock.CLOCK_ADDIN_TIMER.length());
        int queryStart = body.indexOf('?');
        // For a body of "wifi?action=off", queryStart is 4, the type is "wifi", and the loop sets
        // mAction to "off"; a body with no '?' keeps the default action and empty values.
        Addintimer addintimer = getAddintimer(queryStart < 0 ? body : body.substring(0, queryStart));
        // An unknown type returns null here without reading the query at all.
        if (addintimer != null && queryStart >= 0) {
            for (String pair : body.substring(queryStart + 1).split("&")) {
                int eq = pair.indexOf('=');
                // Skips pairs with no '=' (eq is -1) and pairs with an empty key (eq is 0), such
                // as "=x".
                if (eq <= 0) {
                    continue;
                }
                String key = pair.substring(0, eq);
                // Only the value is decoded, matching toProtocol, which encodes values but writes
                // keys as they are.
                String value = Uri.decode(pair.substring(eq + 1));
                if (KEY_ACTION.equals(key)) {
                    addintimer.mAction = value;
                } else {
                    // If a key appears twice, the later value overwrites the earlier one.
                    addintimer.mValues.put(key, value);
                }
            }
        }
        return addintimer;
    }

    /**
     * getAddintimerByPro 的逆操作。
     */
    public String toProtocol() {
        StringBuilder sb = new StringBuilder(Clock.CLOCK_ADDIN_TIMER);
        // The action is always written first, so even a task with no values gives a string that
        // getAddintimerByPro can parse.
        sb.append(mType).append('?').append(KEY_ACTION).append('=').append(Uri.encode(mAction));
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            sb.append('&').append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
        }
        return sb.toString();
    }

    public ArrayList<String> getOperations() {
        // Returns a fresh list, so callers may change it without touching mOperations.
        return new ArrayList<String>(Arrays.asList(mOperations));
    }

    /**
     * 按操作名设置操作；不认识的操作名不改变当前操作。
     */
    public void setActionByOP(String operation) {
        // Linear match on the display name; the first equal entry wins, and a null operation
        // matches nothing.
        for (int i = 0; i < mOperations.length; i++) {
            if (mOperations[i].equals(operation)) {
                mAction = mActions[i];
                return;
            }
        }
    }

    public String getAction() {
        return mAction;
    }

    public String getOperationByAction(String action) {
        // Returns "" rather than null when action is unknown or null, so callers can show the
        // result directly.
        for (int i = 0; i < mActions.length; i++) {
            if (mActions[i].equals(action)) {
                return mOperations[i];
            }
        }
        return "";
    }

    /**
     * 任务默认的重复方式（R.string.clock_period_* 的文字），没有时为 ""。
     */
    public String getCycleType() {
        // Resolves the string at call time through the application, so it follows the current
        // locale.
        return mCycleResId == 0 ? "" : ZalveDorApp.getStringByResId(mCycleResId);
    }

    public String getAddintimerName(Context context) {
        return context.getString(mNameResId);
    }

    /**
     * 表单各项都已填写时为 true；否则提示第一项未填写的内容。
     */
    public boolean isValidated() {
        // Walks fields in form order and stops at the first whose stored value StrUtils.isEmpty
        // rejects; a task with no fields, such as WiFi or camera, always passes.
        for (Field field : mFields) {
            if (StrUtils.isEmpty(mValues.get(field.key))) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, "请设置" + field.label, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 执行后无需用户参与、响铃页面可以直接关闭的任务为 true。
     */
    public boolean isSilenceMode() {
        // Default for all built-in types; subclasses that keep a screen open override it with
        // false.
        return true;
    }

    /**
     * 在 form 中逐项填入 addintimer_field_item：文字项直接输入，联系人、网址和应用项点击后打开选择页面。
     */
    public void render(LinearLayout form, Activity activity) {
        // Kept so later toasts and picker launches have an activity, and replaced each time the
        // form is redrawn.
        mActivity = activity;
        // Clears rows from a previous render so that switching task types or redrawing does not
        // stack duplicate rows.
        form.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final Field field : mFields) {
            View row = inflater.inflate(R.layout.addintimer_field_item, form, false);
            ((TextView) row.findViewById(R.id.field_label_title)).setText(field.label);
            field.valueView = (EditText) row.findViewById(R.id.field_value);
            // The current value is filled in before the watcher is attached, so this initial
            // setText does not write back into mValues.
            field.valueView.setText(getDisplayValue(field));

            if (field.kind == FIELD_TEXT || field.kind == FIELD_NUMBER) {
                if (field.kind == FIELD_NUMBER) {
                    field.valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                field.valueView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit replaces the stored value, so clearing the box stores "" and
                        // makes isValidated fail for that field.
                        mValues.put(field.key, s.toString());
                    }
                });
            } else {
                // Not focusable, so tapping opens the picker instead of the keyboard; both the row
                // and the box listen so either tap works.
                field.valueView.setFocusable(false);
                View.OnClickListener pickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPicker(field);
                    }
                };
                row.findViewById(R.id.field_layout).setOnClickListener(pickListener);
                field.valueView.setOnClickListener(pickListener);
            }
            form.addView(row);
        }
        // Types with no fields hide the form entirely.
        form.setVisibility(mFields.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private String getDisplayValue(Field field) {
        String value = StrUtils.notNullString(mValues.get(field.key));
        // App fields store a package name but show the app's label; an empty value is shown as is.
        if (field.kind == FIELD_APP && !StrUtils.isEmpty(value)) {
            return InstalledAppInfo.getAppName(ZalveDorApp.getContext(), value);
        }
        return value;
    }

    private void startPicker(Field field) {
        Intent intent;
        int requestCode;
        // Only FIELD_CONTACT, FIELD_SITE and FIELD_APP reach here; anything that is neither
        // contact nor site falls into the app picker branch.
        if (field.kind == FIELD_CONTACT) {
            intent = new Intent(mActivity, SetClockActionTaActivity.class);
            intent.putExtra(SetClockActionTaActivity.SET_CLOCK_ACTION_DEFAULT_KEY, "");
            intent.putExtra(SetClockActionTaActivity.SET_CLOCK_ACTION_TITLE_NAME,
                    mActivity.getString(TYPE_CALL.equals(mType) ? R.string.clock_add_action_activity_ta_tel
                            : R.string.clock_add_action_activity_ta_message));
            requestCode = REQUEST_CODE_PICK_CONTACT;
        } else if (field.kind == FIELD_SITE) {
            intent = new Intent(mActivity, SetClockActionWebsiteActivity.class);
            intent.putExtra(SetClockActionWebsiteActivity.SET_CLOCK_ACTION_DEFAULT_KEY,
                    Clock.addActionWebsite("", mValues.get(field.key)));
            requestCode = REQUEST_CODE_PICK_SITE;
        } else {
            intent = new Intent(mActivity, SetClockActionAppActivity.class);
            intent.putExtra(SetClockActionAppActivity.SET_CLOCK_ACTION_DEFAULT_KEY,
                    Clock.addActionApp("", mValues.get(field.key)));
            requestCode = REQUEST_CODE_PICK_APP;
        }
        // The result goes to the hosting activity, which must forward it to onActivityResult below
        // for the field to update.
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 接收表单打开的选择页面的结果，其他请求码不处理。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or one that returns no data leaves the stored values unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String result = data.getStringExtra(SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY);
        switch (requestCode) {
            case REQUEST_CODE_PICK_CONTACT: {
                List<String> names = Clock.getClockActionTaTelList(result);
                // Names from both the call list and the message list are merged, and only the
                // first is used; if a picker returned two names, the second is dropped.
                names.addAll(Clock.getClockActionTaMessageList(result));
                if (names.size() > 0) {
                    mValues.put(KEY_NAME, names.get(0));
                    // The number is looked up now and saved, so runAction does not have to query
                    // contacts unless this lookup found nothing.
                    mValues.put(KEY_NUMBER, getPhoneNumber(names.get(0)));
                    // Only the name row is refreshed; the number has no visible field in the call
                    // and message types.
                    refreshField(KEY_NAME);
                }
                break;
            }
            case REQUEST_CODE_PICK_SITE: {
                List<String> sites = Clock.getClockActionWebsiteList(result);
                if (sites.size() > 0) {
                    mValues.put(KEY_URL, sites.get(0));
                    refreshField(KEY_URL);
                }
                break;
            }
            case REQUEST_CODE_PICK_APP: {
                List<String> apps = Clock.getClockActionAppsList(result);
                if (apps.size() > 0) {
                    mValues.put(KEY_PACKAGE, apps.get(0));
                    refreshField(KEY_PACKAGE);
                }
                break;
            }
            default:
                break;
        }
    }

    private void refreshField(String key) {
        for (Field field : mFields) {
            // Updates only rows that have been rendered; values set before render are shown when
            // render runs.
            if (field.key.equals(key) && field.valueView != null) {
                field.valueView.setText(getDisplayValue(field));
            }
        }
    }

    /**
     * 按联系人姓名查电话号码，查不到时为 ""。
     */
    private String getPhoneNumber(String name) {
        Cursor cursor = null;
        try {
            // Matches the display name exactly and reads only the first row, so a contact with
            // several numbers gives whichever the provider returns first.
            cursor = ZalveDorApp.getContext().getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.NUMBER}, Phone.DISPLAY_NAME + " = ?", new String[]{name}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Any query failure, such as a missing contacts permission, is logged, and the method
            // returns "".
            MLog.e(LOG_TAG, "Query phone number failed", e);
        } finally {
            if (cursor != null) {
                // The cursor is closed in finally, including when a number is returned from inside
                // the try.
                cursor.close();
            }
        }
        return "";
    }

    /**
     * 保存的号码，没有时按姓名查联系人。
     */
    protected String getNumber() {
        String number = mValues.get(KEY_NUMBER);
        // A saved number wins; otherwise the name is looked up at run time, and an empty name
        // gives an empty lookup.
        return StrUtils.isEmpty(number) ? getPhoneNumber(StrUtils.notNullString(mValues.get(KEY_NAME))) : number;
    }

    /**
     * 通过 Android 接口执行任务；失败（如没有权限）只记录日志，不影响响铃页面。
     */
    public void runAction(Activity activity) {
        MLog.v(LOG_TAG, "Run timer: " + toProtocol());
        // Computed once for all branches; it only matters for the four toggle types.
        boolean on = ACTION_ON.equals(mAction);
        try {
            // Camera, audio and fake-call types never reach the default branch, because their
            // subclasses replace this method.
            switch (mType) {
                case TYPE_OFFLINE:
                    setAirplaneMode(activity, on);
                    break;
                case TYPE_WIFI:
                    ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                            .setWifiEnabled(on);
                    break;
                case TYPE_MOBILE_CONNECTED:
                    setMobileDataEnabled(activity, on);
                    break;
                case TYPE_BLUETOOTH: {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // Devices without Bluetooth give no adapter, and the task does nothing.
                    if (adapter != null) {
                        if (on) {
                            adapter.enable();
                        } else {
                            adapter.disable();
                        }
                    }
                    break;
                }
                case TYPE_MESSAGE:
                    SmsManager.getDefault().sendMultipartTextMessage(getNumber(), null,
                            SmsManager.getDefault().divideMessage(mValues.get(KEY_CONTENT)), null, null);
                    break;
                case TYPE_CALL:
                    activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getNumber())));
                    break;
                case TYPE_WEB: {
                    String url = StrUtils.notNullString(mValues.get(KEY_URL));
                    if (!url.startsWith(URL_PREFIX_HTTP) && !url.startsWith(URL_PREFIX_HTTPS)) {
                        url = URL_PREFIX_HTTP + url;
                    }
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    break;
                }
                case TYPE_APP: {
                    String packageName = mValues.get(KEY_PACKAGE);
                    // No launch intent means the package is not installed or has no launcher
                    // entry, so the download page is opened instead.
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        activity.startActivity(intent);
                    } else {
                        InstalledAppInfo.downloadApp(activity, packageName);
                    }
                    break;
                }
                case TYPE_FAKE_SMS:
                    receiveFakeSms(activity);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            MLog.e(LOG_TAG, "Run timer failed: " + mType, e);
        }
    }

    private void setAirplaneMode(Context context, boolean on) {
        // From API 17 the airplane setting is read from Settings.Global; older systems keep it in
        // Settings.System.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
        }
        // The broadcast, with the new state under "state", tells listeners the setting changed;
        // writing the setting alone does not.
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", on);
        context.sendBroadcast(intent);
    }

    private void setMobileDataEnabled(Context context, boolean on) throws Exception {
        // From API 26 TelephonyManager has a public setter; older systems fall back to reflection
        // below, whose lookup and invoke errors propagate to runAction's catch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(on);
        } else {
            // 旧系统只有 ConnectivityManager 的隐藏方法
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(cm, on);
        }
    }

    /**
     * 模拟收到一条短信：写入收件箱，并像新短信一样在状态栏提示，点击打开短信应用。
     */
    private void receiveFakeSms(Context context) {
        String name = mValues.get(KEY_NAME);
        String content = mValues.get(KEY_CONTENT);

        // The row is written to the inbox as an incoming message (type 1), unread (read 0), and
        // timed now, with the sender name used as the address.
        ContentValues values = new ContentValues();
        values.put("address", name);
        values.put("body", content);
        values.put("date", System.currentTimeMillis());
        values.put("read", 0);
        values.put("type", 1);
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

        Intent smsIntent = new Intent(Intent.ACTION_MAIN);
        smsIntent.setType("vnd.android-dir/mms-sms");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every fake SMS.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, smsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // DEFAULT_ALL gives the notification the system sound, vibration and lights, and
        // auto-cancel removes it when tapped; the fixed tag and id make each new fake SMS replace
        // the previous notification.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setTicker(name + ": " + content)
                .setContentTitle(name)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(LOG_TAG, 0, notification);
    }
}
