/*
 * Holds one version string and four clicked flags for main-screen buttons. It exposes them through
 * plain getters and setters with no checks or other behaviour.
 */
package com.callanix.talent.view.main;

public class MainScreenHelp {

  /**
   * Starts as an empty string rather than null, so getCurrentVersion never returns null unless a
   * caller passes null in.
   */
  private String mCurrentVersion = "";

  /**
   * All flags start false when the no-argument constructor is used.
   */
  private boolean mIsAddClockButtonClicked = false;
  private boolean mIsMyClocksButtonClicked = false;
  private boolean mIsSettingsButtonClicked = false;
  private boolean mIsAnalogClockIntroduceClicked = false;

  public MainScreenHelp() {
  }

  /**
   * Sets all five fields at once. The parameter order is version, add clock, my clocks, settings,
   * then analog clock introduce.
   */
  public MainScreenHelp(String version, boolean isAddClockButtonClicked,
                        boolean isMyClocksButtonClicked, boolean isSettingsButtonClicked, boolean isAnalogClockIntroduceClicked) {
    mCurrentVersion = version;
    mIsAddClockButtonClicked = isAddClockButtonClicked;
    mIsMyClocksButtonClicked = isMyClocksButtonClicked;
    mIsSettingsButtonClicked = isSettingsButtonClicked;
    mIsAnalogClockIntroduceClicked = isAnalogClockIntroduceClicked;
  }

  public boolean isAnalogClockIntroduceClicked() {
    return mIsAnalogClockIntroduceClicked;
  }

  public void setAnalogClockIntroduceClicked(boolean isAnalogClockIntroduceClicked) {
    this.mIsAnalogClockIntroduceClicked = isAnalogClockIntroduceClicked;
  }

  public String getCurrentVersion() {
    return mCurrentVersion;
  }

  public void setCurrentVersion(String version) {
    mCurrentVersion = version;
  }

  public boolean isAddClockButtonClicked() {
    return mIsAddClockButtonClicked;
  }

  public void setAddClockButtonClicked(boolean isAddClockButtonClicked) {
    this.mIsAddClockButtonClicked = isAddClockButtonClicked;
  }

  public boolean isMyClocksButtonClicked() {
    return mIsMyClocksButtonClicked;
  }

  public void setMyClocksButtonClicked(boolean isMyClocksButtonClicked) {
    this.mIsMyClocksButtonClicked = isMyClocksButtonClicked;
  }

  public boolean isSettingsButtonClicked() {
    return mIsSettingsButtonClicked;
  }

  public void setSettingsButtonClicked(boolean isSettingsButtonClicked) {
    this.mIsSettingsButtonClicked = isSettingsButtonClicked;
  }

}
