/*
 * Holds the app's colours as strings in a single process-wide instance. Callers such as the tweet
 * fragment pass them straight to Color.parseColor, so each value read must already be set to a
 * colour string that call accepts. getInstance creates the instance lazily, getmApplicationColors
 * returns whatever is current without creating one, and setmApplicationColors replaces it. Every
 * colour field starts as null and changes only through its setter.
 */
package com.meldatia.sahara.common;

public class ApplicationColors {
  private static ApplicationColors mApplicationColors;

  private String mColorDefault;
  private String mColorNavHeaderControl;
  private String mColorNavHeaderBackground;

  /**
   * Used for tweet body text and for the colour of link and hashtag spans.
   */
  private String mColorCopyText;
  private String mColorHeading;
  private String mColorAccentDark;
  private String mColorAccentBright;
  private String mColorTwitterBar;
  /**
   * Used for the tweet author's name.
   */
  private String mColorTwitterUser;
  /**
   * Used for the tweet timestamp.
   */
  private String mColorTwitterTimeStamp;

  /**
   * The first null check skips the lock once the instance exists. The second, inside the lock,
   * stops two threads that both saw null from each creating an instance.
   */
  public static ApplicationColors getInstance() {
    if (mApplicationColors == null) {
      synchronized (ApplicationColors.class) {
        if (mApplicationColors == null)
          mApplicationColors = new ApplicationColors();
      }
    }
    return mApplicationColors;
  }

  /**
   * Can return null if getInstance has not run yet.
   */
  public static ApplicationColors getmApplicationColors() {
    return mApplicationColors;
  }

  /**
   * Replaces the shared instance for all callers. Setting null makes the next getInstance create a
   * new, empty one.
   */
  public static void setmApplicationColors(ApplicationColors mApplicationColors) {
    ApplicationColors.mApplicationColors = mApplicationColors;
  }

  public String getmColorDefault() {
    return mColorDefault;
  }

  public void setmColorDefault(String mColorDefault) {
    this.mColorDefault = mColorDefault;
  }

  public String getmColorNavHeaderControl() {
    return mColorNavHeaderControl;
  }

  public void setmColorNavHeaderControl(String mColorNavHeaderControl) {
    this.mColorNavHeaderControl = mColorNavHeaderControl;
  }

  public String getmColorNavHeaderBackground() {
    return mColorNavHeaderBackground;
  }

  public void setmColorNavHeaderBackground(String mColorNavHeaderBackground) {
    this.mColorNavHeaderBackground = mColorNavHeaderBackground;
  }

  public String getmColorCopyText() {
    return mColorCopyText;
  }

  public void setmColorCopyText(String mColorCopyText) {
    this.mColorCopyText = mColorCopyText;
  }

  public String getmColorHeading() {
    return mColorHeading;
  }

  public void setmColorHeading(String mColorHeading) {
    this.mColorHeading = mColorHeading;
  }

  public String getmColorAccentDark() {
    return mColorAccentDark;
  }

  public void setmColorAccentDark(String mColorAccentDark) {
    this.mColorAccentDark = mColorAccentDark;
  }

  public String getmColorAccentBright() {
    return mColorAccentBright;
  }

  public void setmColorAccentBright(String mColorAccentBright) {
    this.mColorAccentBright = mColorAccentBright;
  }

  public String getmColorTwitterBar() {
    return mColorTwitterBar;
  }

  public void setmColorTwitterBar(String mColorTwitterBar) {
    this.mColorTwitterBar = mColorTwitterBar;
  }

  public String getmColorTwitterUser() {
    return mColorTwitterUser;
  }

  public void setmColorTwitterUser(String mColorTwitterUser) {
    this.mColorTwitterUser = mColorTwitterUser;
  }

  public String getmColorTwitterTimeStamp() {
    return mColorTwitterTimeStamp;
  }

  public void setmColorTwitterTimeStamp(String mColorTwitterTimeStamp) {
    this.mColorTwitterTimeStamp = mColorTwitterTimeStamp;
  }


}
