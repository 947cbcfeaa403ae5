/*
 * Shared configuration values: server hosts and endpoints, cookie strings, analytics settings,
 * keys for reading push-notification payloads, URL markers that the WebView client uses to route
 * links, and Google Analytics event categories, actions and labels. Fields without final can be
 * reassigned by other code at run time, so readers see whatever value was last stored.
 */
package com.nordetro.protocol;

public class Constants {

    /**
     * Holds a bare host with no scheme, unlike CONFIG_URL below, and is not final, so it can be
     * replaced at run time.
     */
    public static String COOKIE_URL = "member.example";
    public static final String COOKIE_VALUE = "Locked-to=Native-app";
    public static String CONFIG_URL = "https://member.example/configuration/app-info";

    public static boolean ENABLE_DEV_DIALOG = true;

    /**
     * Both are non-final, so their values can change after the class loads.
     */
    public static String LANDING_URL = "";
    public static String ONSITEBASEURL = "";

    public static final boolean GA_IS_DRY_RUN = false;
    public static final int GA_DISPATCH_PERIOD = 0;
    public static String GA_PROPERTY_ID = "UA-00000000-0";

    public static final boolean ENABLE_AUTO_REFRESH = true;


    /**
     * Keys under which values are stored in or read from push-notification data; the ALERT key
     * carries a dotted namespace, while the others are plain names.
     */
    public static final String PUSH_COOKIE = "pushCookie";
    public static final String PUSH_URL = "pushUrl";
    public static final String PUSH_MESSAGE = "pushMessage";
    public static final String PUSH_SHOW_POPUP = "showPopup";
    public static final String PUSH_NOTIFICATIONS_URL_KEY = "URL";
    public static final String PUSH_NOTIFICATIONS_ALERT_KEY = "com.urbanairship.push.ALERT";
    public static final String PUSH_NOTIFICATIONS_MESSAGE_URL_KEY = "messageUrl";

    public static final String IS_FROM_PUSH = "isFromPush";

    public static final String DOWNLOADS_FOLDER = "MemberApp";
    public static final String TERMS_FILE = "terms.txt";


    /**
     * 5000 milliseconds is five seconds.
     */
    public static final int LOAD_START_TIME = 5000; // milliseconds

    /**
     * BCBSWebViewClient matches these differently: TEL_URL as a prefix, PDF_URL as a suffix, and
     * EMAILID_URL and ABOUT_URL anywhere in the URL.
     */
    public static final String TEL_URL = "tel:";
    public static final String PDF_URL = ".pdf";
    public static final String MESSAGE_LIST_LINK = "#pageMessageList";
    public static final String MESSAGE_DETAIL_LINK = "#pageMessagesDetails";
    public static final String OFFLINE = "Offline";
    public static final String EMAILID_URL = "emailId.html";
    public static final String ABOUT_URL = "about.html";
    public static final String GOOGLE_DOCS_LINK = "https://docs.google.com/viewer?url=";
    public static final String HYBRID_APP_COOKIE_VALUE = "Hybrid-app=Android";


    /**
     * Interface fields are implicitly public static final, so these groups act as plain constant
     * namespaces.
     */
    public interface GA_CATEGORIES {
        public static final String UI = "UI";
    }

    /**
     * Each action shares its constant name with a label in GA_LABELS, so an event is built from
     * the pair with the same name, for example ACCEPT_BUTTON_PRESS gives action
     * "acceptButtonPress" with label "TermsAndConditionsAccepted".
     */
    public interface GA_ACTIONS {

        public static final String ACCEPT_BUTTON_PRESS = "acceptButtonPress";
        public static final String REJECT_BUTTON_PRESS = "rejectButtonPress";
        public static final String EMAIL_BUTTON_CLICKED = "emailButtonTapped";
        public static final String EMAIL_BUTTON_ACCEPT = "acceptButtonTapped";
        public static final String EMAIL_BUTTON_CANCEL = "cancelButtonTapped";
        public static final String BACK_BUTTON_PRESS = "backButtonPress";
        public static final String FORWARD_BUTTON_PRESS = "forwardButtonPress";
        public static final String ABOUT_LINK_TAPPED = "aboutLinkTapped";
        public static final String APP_LAUNCH = "AppLaunch";
        public static final String PUSH_NOTIFICATIONS_ENABLED = "pushNotificationsEnabled";
        public static final String PUSH_NOTIFICATIONS_DISABLED = "pushNotificationsDisabled";
        public static final String PUSH_NOTIFICATIONS_MESSAGE_VIEWED = "pushNotificationsMessageViewed";
        public static final String PUSH_NOTIFICATIONS_MESSAGE_DISMISSED = "pushNotificationsMessageDismissed";
    }

    public interface GA_LABELS {
        public static final String ACCEPT_BUTTON_PRESS = "TermsAndConditionsAccepted";
        public static final String REJECT_BUTTON_PRESS = "TermsAndConditionsRejected";
        /**
         * The three email labels repeat their action strings exactly.
         */
        public static final String EMAIL_BUTTON_CLICKED = "emailButtonTapped";
        public static final String EMAIL_BUTTON_ACCEPT = "acceptButtonTapped";
        public static final String EMAIL_BUTTON_CANCEL = "cancelButtonTapped";
        public static final String BACK_BUTTON_PRESS = "previousScreen";
        public static final String FORWARD_BUTTON_PRESS = "nextScreen";
        public static final String ABOUT_LINK_TAPPED = "AboutPopUp";
        public static final String APP_LAUNCH = "firstViewLoaded";
        public static final String PUSH_NOTIFICATIONS_ENABLED = "PushNotificationsEnabled";
        public static final String PUSH_NOTIFICATIONS_DISABLED = "PushNotificationsDisabled";
        public static final String PUSH_NOTIFICATIONS_MESSAGE_VIEWED = "pushNotificationsMessageViewed";
        public static final String PUSH_NOTIFICATIONS_MESSAGE_DISMISSED = "pushNotificationsMessageDismissed";

    }
}
