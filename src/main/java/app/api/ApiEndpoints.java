package app.api;

import com.filamingo.android.View.Activity.App;

/**
 * Paths of the API calls. ApiRequest builds each URL as App.baseUrl + path + params +
 * "/YOUR_API_KEY/" + query, and compares the tag with the two *_PATH constants. The links are
 * absolute and lie on the same server as the API. POSTER and POSTER_DETAILS end in "/" because
 * their callers pass the bare poster id as params.
 */
public class ApiEndpoints {

    public static final String HOME = "api/home";
    public static final String LOGIN = "api/login";
    public static final String POSTERS = "api/posters";
    /** The films grid's list: films only (POSTERS lists films and series, by category). */
    public static final String posters = "api/movies";
    public static final String POSTER = "api/poster/";
    public static final String POSTER_DETAILS = "api/poster_details/";
    public static final String POSTERS_BY_GENRE = "api/posters_by_genre";
    public static final String SERIES = "api/series";
    public static final String SEASONS = "api/seasons";
    public static final String STARS = "api/stars";
    public static final String SEARCH_STARS = "api/search_stars";
    public static final String starPosters = "api/star_posters";
    public static final String SEARCH_ENDPOINT = "api/search_endpoint";
    public static final String FILTER_OPTIONS = "api/filter_options";
    public static final String filterOptions = FILTER_OPTIONS;
    public static final String SUBTITLES = "api/subtitles";
    public static final String SOURCE_SUBTITLES = "api/source_subtitles";
    public static final String CATEGORIES = "api/categories";
    public static final String BLOG_LIST = "api/blog_list";
    public static final String COMMENTS = "api/comments";
    public static final String ADD_COMMENT = "api/add_comment";
    public static final String MY_LIST = "api/my_list";
    public static final String FAVORITE_TOGGLE = "api/favorite_toggle";
    public static final String FAVORITE_STATUS = "api/favorite_status";
    public static final String RATE = "api/rate";
    public static final String REPORT = "api/report";
    public static final String CONTENT_REQUEST = "api/content_request";
    public static final String UPDATE_PROFILE = "api/update_profile";
    public static final String BUY_HISTORY = "api/buy_history";
    public static final String SUBSCRIPTIONS = "api/subscriptions";
    public static final String SUBSCRIPTION = "api/subscription";
    public static final String SUBSCRIBE = "api/subscribe";
    public static final String VOUCHER_CHECK = "api/voucher_check";
    public static final String REFERRAL_INFO = "api/referral_info";
    public static final String REFERRAL_SUBMIT = "api/referral_submit";
    public static final String FORBIDDEN_ERROR_PATH = "api/forbidden_error_path";
    /** The home load at the start: when it cannot reach the server, the about dialog opens. */
    public static final String ABOUT_ON_FAILURE_PATH = HOME;

    // Links: the user id and token follow PAYMENT directly; the file name is the text after the last "/".
    public static final String PAYMENT = App.baseUrl + "api/payment/";
    public static final String APP_DOWNLOAD_URL = App.baseUrl + "app.apk";
    public static final String TELEGRAM_URL = App.baseUrl + "channel";
}
