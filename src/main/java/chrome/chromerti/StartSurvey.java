package chrome.chromerti;

/**
 * Holds the time stamp of the latest survey submit, written by each survey screen.
 */
public class StartSurvey {
    public static String Date;
}
